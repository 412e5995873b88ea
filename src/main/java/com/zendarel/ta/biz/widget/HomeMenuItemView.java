/*
 * A compound view that inflates a menu item layout into itself and exposes setters for its
 * circular icon and text label. All three constructors run initView. In the layout editor
 * inflation is skipped, so icon and label stay null there and the setters must not be called.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.zendarel.ta.R;

public class HomeMenuItemView extends RelativeLayout {

    private CircleImageView icon;

    private TextView label;

	public HomeMenuItemView(Context context) {
		super(context);
        initView(context);
	}

	public HomeMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView(context);
	}

	public HomeMenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initView(context);
	}

	private void initView(Context context) {
		if(this.isInEditMode()) {
			return;
        }

		// Inflating with this view as root attaches the layout's views as its children, which is
		// why findViewById below finds them.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_menu_item, this);
        icon = (CircleImageView) findViewById(R.id.img_sign);
        label = (TextView) findViewById(R.id.tv_sign);
	}

	public void setIconAndLabel(int iconResId, String text) {
		icon.setImageResource(iconResId);
		label.setText(text);
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}

	public CircleImageView getIconView() {
		return icon;
	}

}
