package cn.solvodor.indroidsync.phone;

import cn.solvodor.indroidsync.Column;

/**
 * Fields of a PHONE record: the call state, the caller's name and number.
 */
public enum PhoneColumn implements Column {
    state(Integer.class), name(String.class), phoneNumber(String.class);

    private Class<?> mType;

    private PhoneColumn(Class<?> clazz) {
        mType = clazz;
    }

    @Override
    public Class<?> type() {
        return mType;
    }

    @Override
    public String key() {
        return name();
    }
}
