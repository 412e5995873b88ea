/*
 * About screen that shows the cached version's description and name and offers an update download.
 * The cached VersionProfile from VersionUpdateManager is read twice. At inflation it fills the
 * texts and decides whether the update button stays enabled, and on click it supplies the APK URL
 * handed to DownloadUtils.
 */
package com.zendarel.ta.biz.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.common.helper.VersionUpdateManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.DownloadUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.model.item.version.VersionProfile;

/**
 * 关于应用界面
 */
public class VersionInfoFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_version_info, container, false);
            contentView.findViewById(R.id.btn_update).setOnClickListener(this);

            // With no cached profile, the texts stay as the layout defines them and the button
            // stays enabled.
            VersionProfile versionProfile = VersionUpdateManager.getCachedVersion();
            if(versionProfile != null) {
                ((TextView)contentView.findViewById(R.id.tv_desc)).setText(versionProfile.description);
                ((TextView)contentView.findViewById(R.id.app_version)).setText(
                        String.format("%s %s", getString(R.string.app_name_cn), versionProfile.codeBrief));

                //已是最新版本
                if (versionProfile.code <= VersionUpdateManager.getAppVersionCode(getActivity())) {
                    // Reached when the cached version code is not above the installed one, for
                    // example cached 12 against installed 12. The button is then disabled,
                    // relabelled and given the grey background.
                    contentView.findViewById(R.id.btn_update).setEnabled(false);
                    ((Button) contentView.findViewById(R.id.btn_update)).setText("已是最新版本");
                    contentView.findViewById(R.id.btn_update).setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_selector);
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title string is a format into which the app name is filled.
        setTitle2(String.format(getString(R.string.title_about), getString(R.string.app_name_cn)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_update:
            // The button is disabled before the lookup, so a repeated tap cannot start a second
            // download. It stays disabled whether or not a URL is found.
            v.setEnabled(false);
            VersionProfile versionProfile = VersionUpdateManager.getCachedVersion();
            // A null cached profile gives a null URL, which TextUtils.isEmpty treats like an empty
            // one, so only an error is logged.
            String apkURL = versionProfile != null ? versionProfile.downloadURL : null;
            if(TextUtils.isEmpty(apkURL)) {
                Logger.error("Get new version APK download URL fail.");
            } else {
                // The download itself is left to DownloadUtils; the toast only announces that the
                // upgrade has begun.
                DownloadUtils.startDownload(getActivity(), apkURL);
                ToastUtils.show(getActivity(), getString(R.string.tips_begin_to_upgrade));
            }
            break;

        default:
            super.onClick(v);
            break;
        }
    }
}
