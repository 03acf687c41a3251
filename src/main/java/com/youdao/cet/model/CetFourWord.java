/*
 * Maps WordItem's fields to the ORMLite table "cet4", adding no members.
 */
package com.youdao.cet.model;

import com.j256.ormlite.table.DatabaseTable;
import com.youdao.cet.model.words.WordItem;

@DatabaseTable(tableName = "cet4")
public class CetFourWord extends WordItem {
}
