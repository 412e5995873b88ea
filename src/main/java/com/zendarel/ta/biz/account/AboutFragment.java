/*
 * Builds the about screen and routes its rows to other screens. The layout is inflated and wired
 * only while contentView is still null. It shows the app name and version, and shows the version
 * row only when VersionUpdateManager has a cached version. That row gets a "new" marker when the
 * cached version code is higher than the installed one. Clicks open the version info fragment, the
 * team entity page, or BrowserActivity with the terms or privacy address; any other id goes to the
 * base class.
 */
package com.zendarel.ta.biz.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.common.helper.VersionUpdateManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.version.VersionProfile;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, listener wiring and text setup happen only while contentView is null, so
        // later calls reuse the same view with its listeners already attached.
        if (contentView == null) {
        	contentView = inflater.inflate(R.layout.fragment_abount_ta, container, false);

        	contentView.findViewById(R.id.rl_team_page).setOnClickListener(this);
        	contentView.findViewById(R.id.rl_service).setOnClickListener(this);
        	contentView.findViewById(R.id.rl_privacy).setOnClickListener(this);
        	
        	((TextView)contentView.findViewById(R.id.tv_team_page)).setText(String.format(getString(R.string.go_team_page), getString(R.string.app_name_cn)));
			((TextView)contentView.findViewById(R.id.app_version)).setText(String.format("%s %s", getString(R.string.app_name_cn), VersionUpdateManager.getAppVersionName(getActivity())));
			
			VersionProfile versionInfo = VersionUpdateManager.getCachedVersion();
			if (versionInfo != null) {
				contentView.findViewById(R.id.rl_version_info).setOnClickListener(this);
				contentView.findViewById(R.id.rl_version_info).setVisibility(View.VISIBLE);
				// tv_new is hidden before the check so that it shows only for a strictly newer
				// version: a cached code of 12 against an installed 11 shows it, while 11 against
				// 11 keeps it hidden.
				contentView.findViewById(R.id.tv_new).setVisibility(View.GONE);
				if (versionInfo.code > VersionUpdateManager.getAppVersionCode(getActivity())) {
					contentView.findViewById(R.id.tv_new).setVisibility(View.VISIBLE);
				}
			}
			else {
				// With no cached version the row stays gone and never gets a click listener, so
				// rl_version_info can only reach onClick when a version is cached.
				contentView.findViewById(R.id.rl_version_info).setVisibility(View.GONE);
			}
        }
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title comes from a format string with the Chinese app name inserted, the same name
        // used for the team row and the version label.
        setTitle2(String.format(getString(R.string.title_about), getString(R.string.app_name_cn)));
    }

	@Override
	public void onClick(View v) {
		// args is used only by the team page branch and intent only by the two browser branches;
		// both are created on every click.
		Bundle args = new Bundle();
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.rl_version_info:
			ActivityLauncher.open(getActivity(), VersionInfoFragment.class.getName(), null);
			break;

		case R.id.rl_team_page:
			EntitySimpleProfile entitySimpleProfile = new EntitySimpleProfile();
			// The team page is opened for this fixed entity id, with a name built from the app
			// name. It goes to EntityFragment as a parcelable under "entity_simple_profile".
			entitySimpleProfile.eid = 215461070079176704L;
			entitySimpleProfile.name = String.format("%s团队", getString(R.string.app_name_cn));
			args.putParcelable("entity_simple_profile", entitySimpleProfile);
			ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
			break;
			
		case R.id.rl_service:
			intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("browser_url", "http://www.company.example//terms.html");
			startActivity(intent);
			break;
			
		case R.id.rl_privacy:
			intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("browser_url", "http://www.company.example//privacy.html");
			startActivity(intent);
			break;
			
		default:
			// Ids not handled here are passed to BaseFragment.onClick.
			super.onClick(v);
			break;
		}
	}
}
