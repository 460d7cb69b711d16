package com.ixtatec.assistant.sdk.biz.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ixtatec.assistant.sdk.R;

/**
 * Step 2 of the purchase record: how the user can be reached (QQ, WeChat or phone) and the
 * number or account.
 */
public class ContactFragment extends Fragment {
    private RadioGroup contactTypeGroup;
    private EditText contactEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_fragment_contact, container, false);
        contactTypeGroup = (RadioGroup) root.findViewById(R.id.rg_contact_type);
        contactEdit = (EditText) root.findViewById(R.id.et_contact);
        return root;
    }

    /**
     * "qq", "wechat" or "phone", as checked.
     */
    public String getContactType() {
        if (contactTypeGroup == null) {
            return "qq";
        }
        int checked = contactTypeGroup.getCheckedRadioButtonId();
        return checked == R.id.rb_wechat ? "wechat" : checked == R.id.rb_phone ? "phone" : "qq";
    }

    /**
     * The contact as typed, trimmed; empty when nothing was typed.
     */
    public String getContact() {
        return contactEdit == null ? "" : contactEdit.getText().toString().trim();
    }
}
