/*
 * A dialog that offers WeChat, Alipay and cancel under an optional title. onCreate inflates the
 * layout and wires all three views to this class's onClick. Each payment option goes to its
 * DialogInterface listener when one is held, and otherwise just dismisses the dialog.
 */
package com.obbelix.bangbang.classlive.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.bangbang.R;

public class ClassLivePayDialog extends Dialog implements android.view.View.OnClickListener{
	
	private TextView titleView;
    private TextView weixinView;
    private TextView zhifubaoView;
    private TextView cancelView;
    private View contentView;

    /**
     * Applied to the title view only once, in onCreate, and only when it is not null.
     */
    private String titleText;
    private DialogInterface.OnClickListener weixinListener;
    private DialogInterface.OnClickListener zhifubaoListener;
    
    @Override
	public void onClick(View v) {
		// The listener gets 1 for WeChat and 0 for Alipay as its which argument. When a listener
		// is set the dialog does not dismiss itself, so the listener must close it.
		switch(v.getId()){
		case R.id.classlive_pay_dialog_weixin:
			if(weixinListener != null){
				weixinListener.onClick(this, 1);
			}else{
				this.dismiss();
			}
			break;
		case R.id.classlive_pay_dialog_zhifubao:
			if(zhifubaoListener != null){
				zhifubaoListener.onClick(this, 0);
			}else{
				this.dismiss();
			}
			break;
		case R.id.classlive_pay_dialog_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //NO TITLE
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the inflated layout's own drawing shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        
        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.classlive_pay_dialog, null);
		this.setContentView(contentView);
        
        titleView = (TextView)this.findViewById(R.id.classlive_pay_dialog_title);
        if (titleText != null) {
        	 titleView.setText(titleText);
		}
       
        weixinView = (TextView)this.findViewById(R.id.classlive_pay_dialog_weixin);
        weixinView.setOnClickListener(this);
        zhifubaoView = (TextView)this.findViewById(R.id.classlive_pay_dialog_zhifubao);
        zhifubaoView.setOnClickListener(this);
        // The cancel view is cast to Button, so the layout must use a Button or a subclass for
        // this id.
        cancelView = (Button)this.findViewById(R.id.classlive_pay_dialog_cancel);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    protected ClassLivePayDialog(Context context) {
        super(context);
    }

}
