package com.brarefen.sslib;

import android.content.Context;

public class SSListViewCell extends SSListViewBaseCell
{
	public SSListViewItem item;
	public SSListViewActionListener actionListener;
	
	public SSListViewCell(Context context)
	{
		this(context, null);
	}

	public SSListViewCell(Context context, SSListViewActionListener actionListener)
	{
		super(context);
		
		this.actionListener = actionListener;
	}

	public void setItem(SSListViewItem item)
	{
		this.item = item;
		this.update();
	}
	
	protected void update()
	{
		// nothing to do
		// inherited class should override this method for its own purpose
	}

	public void onCellSelected()
	{
		// nothing to do
		// inherited class should override this method for its own purpose
	}
}
