// Stand-in for DP drama content (com.bytedance.sdk.dp) DPDrama: one drama of the catalogue (stubs/dramas.tsv).
package com.bytedance.sdk.dp;

public class DPDrama {
    public long id;
    public String title, desc, coverImage = "", type, scriptName = "", scriptAuthor = "";
    public int index = 1, status, total;
}
