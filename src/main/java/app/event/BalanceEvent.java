/*
 * Plain mutable holder with public fields and no logic of its own; any field left unset reads 0 if
 * it is a number and null if it is a text.
 */
package app.event;

/**
 * The user's level and balance after a reward was reported, with the texts to show: a popup
 * tip, an energy tip and the saving description.
 */
public class BalanceEvent {
    public int level;
    public int levelRequire;
    public int xp;
    public String levelPass;
    /**
     * Progress to the next level, in percent.
     */
    public int progress;
    public String balance;
    public String balanceText;
    public String reward;
    public String rewardNum;
    public String desc;
    public String tips;
    public String tipsId;
    public String energyTip;
}
