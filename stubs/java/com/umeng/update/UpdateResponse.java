/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (not served by any
 * registry): the description of an available update; the stand-in never finds one.
 */
package com.umeng.update;

public class UpdateResponse {
}
