/*
 * Wraps AlertDialog.Builder to build a dialog from a title, an optional icon code, optional text
 * and up to three button labels. Each button reports its label's array index through OnClick to
 * the listener set by setSimpleDialogHelperListener, and show builds and shows a dialog from the
 * builder.
 */
package com.norteren.android.renrenso.ui.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norteren.android.renrenso.R;

public class SimpleDialogHelper
{
	/**
	 * Icon codes for the constructor; a value not listed here leaves the dialog without an icon,
	 * just as NO_ICON does.
	 */
	public final static int NO_ICON = -1;
	public final static int ICON_APP = 0;
	public final static int ICON_INFO = 1;
	public final static int ICON_ALERT = 2;
	
	private AlertDialog.Builder builder = null;
	
	private SimpleDialogHelperListener listener = null;
	
	public SimpleDialogHelper(String title, String[] btnLable, Context context)
	{
		this(title, btnLable, NO_ICON, context);
	}
	
	public SimpleDialogHelper(String title, String[] btnLable, int ICON, Context context)
	{
		this(title, null, btnLable, ICON, context);
	}
	
	/**
	 * content, when not null, becomes a 15 sp text view, and a later setView replaces it.
	 */
	public SimpleDialogHelper(String title, String content, String[] btnLable, int ICON, Context context)
	{
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		switch (ICON)
		{
			case NO_ICON:
				break;
			case ICON_APP:
				builder.setIcon(R.drawable.icon);
				break;
			case ICON_ALERT:
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				break;
			case ICON_INFO:
				builder.setIcon(android.R.drawable.ic_dialog_info);
				break;
		}
		if(content != null)
		{
			TextView contentView = new TextView(context);
			contentView.setTextSize(15);
			contentView.setText(content);
			builder.setView(contentView);
		}
		
		// Labels map by index: 0 to the positive, 1 to the neutral and 2 to the negative button.
		// Labels past index 2 are ignored, and an empty array gives no buttons.
		for (int i = 0; i < btnLable.length; i++)
		{
			if (i == 0)
			{
				builder.setPositiveButton(btnLable[0], new AlertDialog.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						SimpleDialogHelper.this.OnClick(0);
					}
				});
			}
			else if (i == 1)
			{
				builder.setNeutralButton(btnLable[1], new AlertDialog.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						SimpleDialogHelper.this.OnClick(1);
					}
				});
			}
			else if (i == 2)
			{
				builder.setNegativeButton(btnLable[2], new AlertDialog.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						SimpleDialogHelper.this.OnClick(2);
					}
				});
			}
		}
	}
	
	public void setView(View view)
	{
		builder.setView(view);
	}
	
	/**
	 * Each call shows a new dialog built from the builder's current settings.
	 */
	public void show()
	{
		builder.show();
	}
	
	public void setSimpleDialogHelperListener(SimpleDialogHelperListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The listener is read at click time, so it can be set after show; with none set, the click is
	 * dropped.
	 */
	public void OnClick(int position)
	{
		if(listener != null)
		{
			listener.OnClick(position);
		}
	}
	
	public interface SimpleDialogHelperListener
	{
		public void OnClick(int position);
	}
}
