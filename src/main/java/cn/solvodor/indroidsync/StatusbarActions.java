/*
 * Defines string keys that name steps of SMS and contact synchronization, such as checking the
 * address, comparing phones, and adding, updating, deleting or sending records.
 */
package cn.solvodor.indroidsync;

public class StatusbarActions {

    /**
     * The SMS key values share the sms_ prefix, so they stay distinct from the contact key values.
     */
    public final static String SMS_CHECKING_ADDRESS = "sms_checking_address";
    public final static String SMS_SAME_PHONE = "sms_same_phone";
    public final static String SMS_DIFF_PHONE = "sms_diff_phone";
    public final static String SMS_NO_CONTACT_LOCAL = "sms_no_sms_local";
    public final static String SMS_CHECK_UPDATE_SMS = "sms_check_update_sms";
    public final static String SMS_ADD_SMS = "sms_add_sms";
    public final static String SMS_UPDATE_SMS = "sms_update_sms";
    public final static String SMS_DELETE_SMS = "sms_delete_sms";
    public final static String SMS_SEND_SMS = "sms_send_sms";

    /**
     * The contact keys mirror the SMS set, plus CONTACT_DEFAULT_ACTION, which has no SMS
     * counterpart.
     */
    public final static String CONTACT_CHECKING_ADDRESS = "contact_checking_address";
    public final static String CONTACT_SAME_PHONE = "contact_same_phone";
    public final static String CONTACT_DIFF_PHONE = "contact_diff_phone";
    public final static String CONTACT_NO_CONTACT_LOCAL = "contact_no_contact_local";
    public final static String CONTACT_CHECK_UPDATE_CONTACTS = "contact_check_update_contacts";
    public final static String CONTACT_ADD_CONTACTS = "contact_add_contacts";
    public final static String CONTACT_UPDATE_CONTACTS = "contact_update_contacts";
    public final static String CONTACT_DELETE_CONTACTS = "contact_delete_contacts";
    public final static String CONTACT_SEND_CONTACTS = "contact_send_contacts";
    public final static String CONTACT_DEFAULT_ACTION = "contact_default_action";

}
