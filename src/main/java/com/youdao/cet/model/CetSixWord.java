/*
 * Maps WordItem's fields to the ORMLite table "cet6", adding no members.
 */
package com.youdao.cet.model;

import com.j256.ormlite.table.DatabaseTable;
import com.youdao.cet.model.words.WordItem;

@DatabaseTable(tableName = "cet6")
public class CetSixWord extends WordItem {
}
