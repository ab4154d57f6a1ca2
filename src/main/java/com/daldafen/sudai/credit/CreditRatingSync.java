package com.daldafen.sudai.credit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.ContactsUpData;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.JsonProvider;
import com.daldafen.sudai.common.util.UserSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 信用评估资料同步：把手机通讯录 (姓名、电话、地址) 作为 ContactsUpData 列表上传到 contacts/。
 * 没有通讯录权限时什么也不做。调用方用 TimeIntervalUtil 控制最多每 2 分钟同步一次
 * (LoanVerifyFragment 在 isElapsed(ctx, 2 分钟) 为真时才调用 sync())。
 */
public class CreditRatingSync {

    private static CreditRatingSync instance;

    private final Context context;

    private CreditRatingSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CreditRatingSync getInstance(Context context) {
        if (null == instance) {
            instance = new CreditRatingSync(context);
        }
        return instance;
    }

    /**
     * 在后台读取通讯录并上传
     */
    public void sync() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ContactsUpData> contacts = readContacts();
                if (!contacts.isEmpty()) {
                    uploadContacts(contacts);
                }
            }
        });
    }

    private List<ContactsUpData> readContacts() {
        Map<Long, String> names = new LinkedHashMap<>();
        Map<Long, List<String>> tels = new LinkedHashMap<>();
        Map<Long, List<String>> addresses = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                    ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                    ContactsContract.Data.CONTACT_ID);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String value = cursor.getString(3);
                names.put(id, cursor.getString(1));
                if (value == null) {
                    continue;
                }
                Map<Long, List<String>> target =
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) ? tels : addresses;
                List<String> values = target.get(id);
                if (values == null) {
                    target.put(id, values = new ArrayList<>());
                }
                values.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<ContactsUpData> contacts = new ArrayList<>();
        for (Map.Entry<Long, String> entry : names.entrySet()) {
            ContactsUpData data = new ContactsUpData();
            data.setName(entry.getValue());
            data.setTel(tels.containsKey(entry.getKey()) ? tels.get(entry.getKey()) : new ArrayList<String>());
            data.setAddress(addresses.containsKey(entry.getKey()) ? addresses.get(entry.getKey()) : new ArrayList<String>());
            contacts.add(data);
        }
        return contacts;
    }

    private void uploadContacts(List<ContactsUpData> contacts) {
        HeaderReq req = new HeaderReq();
        req.setSignature();
        req.setToken(UserSession.getToken(context));
        ApiServiceFactory.getInstance()
                .createService(context, req.getHeaders(), "basci")
                .uploadContacts(req.encryptConent(JsonProvider.getInstance().getGson().toJson(contacts)))
                .enqueue(new BaseRespCallback<Object>(context) {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }
}
