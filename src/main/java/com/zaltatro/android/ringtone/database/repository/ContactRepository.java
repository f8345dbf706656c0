/*
 * Singleton front for the contact table, wrapping the shared ContactDao that is bound to the
 * application context from KGRingApplication. Saves keep contact_id unique by removing existing
 * rows with that id before inserting, and single lookups take the first matching row.
 */
package com.zaltatro.android.ringtone.database.repository;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.cache.ContactDao;
import com.zaltatro.android.ringtone.model.RingtoneContact;

import java.util.List;

/**
 * Description    : 联系人数据管理
 */
public class ContactRepository {

    private ContactDao contactDao;//联系人数据库

    private static ContactRepository instance = null;

    public static synchronized ContactRepository getInstance() {
        if (instance == null) {
            instance = new ContactRepository();
        }
        return instance;
    }

    private ContactRepository() {
        contactDao = ContactDao.getInstance(KGRingApplication.getMyApplication().getApplication());
    }

    public void saveContact(final RingtoneContact contact) {
        //先删除
        try {
            // Errors from counting or deleting are printed and swallowed, and the insert below
            // still runs; the insert is outside the try, so its own errors reach the caller.
            int count = contactDao.count(ContactDao.CONTACT_ID + " = ?", new String[]{contact.contact_id});
            if (count > 0) {
                contactDao.delete(ContactDao.CONTACT_ID + " = ?", new String[]{contact.contact_id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        contactDao.insert(contact);
    }

    public List<RingtoneContact> getAllContacts() {
        return contactDao.queryAll(null, null, null);
    }

    /**
     * Nothing here catches exceptions, and delete is called only when count finds at least one
     * match.
     */
    public void deleteContact(String contact_id) {
        int count = contactDao.count(ContactDao.CONTACT_ID + " = ?", new String[]{contact_id});
        if (count > 0) {
            contactDao.delete(ContactDao.CONTACT_ID + " = ?", new String[]{contact_id});
        }
    }

    /**
     * 查询联系人个数
     */
    public int countContacts() {
        return contactDao.count(null, null);
    }

    public RingtoneContact getContact(String contact_id) {
        // String.valueOf turns a null id into the text "null", so that case matches rows whose
        // contact_id is that text, not rows holding SQL NULL.
        List<RingtoneContact> list = contactDao.queryAll(ContactDao.CONTACT_ID + " = ?", new String[]{String.valueOf(contact_id)}, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
