/*
 * A plain data holder with public fields and no behaviour; other code fills and reads the fields.
 */
package com.obbevel.mygold.withdraw;

/**
 * The Gongmao contract for real-name signing: texts of the dialog and the template to sign.
 */
public class GongmaoInfoModel {
    public String title;
    public String desc;
    public String templateId;
    public String templateName;
    public String contractAddr;
}
