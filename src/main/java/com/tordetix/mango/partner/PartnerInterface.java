/*
 * Holds the command names that callers pass as strings, and an abstract invoke entry point that
 * subclasses implement. Constructing any subclass stores that object in the static instance field,
 * so the object built last is the one other code reaches through PartnerInterface.instance. Each
 * call to invoke takes a command name, a parameter string and a PartnerCallback.
 */
package com.tordetix.mango.partner;

public abstract class PartnerInterface{

    public static final String CMD_ENTER_GAME = "entergame";
    public static final String CMD_CHARGE = "charge";
    public static final String CMD_CHECKUPDATE = "checkupdate";
    public static final String CMD_QUICKREG = "quickreg";
    public static final String CMD_REGISTER = "register";
    public static final String CMD_LOGIN = "login";
    public static final String CMD_REFRESHTOKEN = "refreshtoken";
    public static final String CMD_RELOGIN = "relogin";
    public static final String CMD_SERVER_LIST = "serverlist";
    public static final String CMD_SWITCHACCOUNT = "switchaccount";
    public static final String CMD_LOGOUT = "logout";
    public static final String CMD_REPORT_EVENT = "reportevent";
    public static final String CMD_USERCENTER = "usercenter";
    public static final String CMD_CHANGE_PASSWORD = "changepassword";
    public static final String CMD_BIND_EMAIL = "bindemail";
    public static final String CMD_USERBBS = "userbbs";
    public static final String CMD_FEEDBACK = "feedback";
    public static final String CMD_GET_VALIDATEDUSER = "getValidatedUser";
    public static final String CMD_FLOATBUTTON = "floatbutton";
    public static final String CMD_FACEBOOKSHARE = "facebookshare";
    public static final String CMD_FACEBOOKINVITEFRIEND = "facebookinvitefreiend";
	public static final String CMD_RESET_CLIENT = "resetclient";
	public static final String CMD_SET_SERVER = "setserver";
    /**
     * Null until a subclass is constructed. Each later construction overwrites it.
     */
    public static PartnerInterface instance;
    /**
     * The registration runs during construction, before the subclass constructor body has
     * finished.
     */
    public PartnerInterface() {instance = this;};
    /**
     * The CMD_ constants above are the command strings defined for cmd.
     */
    public abstract void invoke(String cmd, String param, PartnerCallback callback);

}
