/*
 * An EditText that tells its MainView when Enter is pressed and hands every other key to the
 * normal EditText handling.
 */
package com.brimemex.saga;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SagaEditText extends EditText {
    private MainView mMainView;

    public SagaEditText(Context context) {
        super(context);
    }
    public SagaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SagaEditText(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    public void setMainView(MainView view) {
        mMainView = view;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // setMainView must be called before Enter is pressed. Enter returns false, so the event is
        // not reported as handled; other keys always report true.
        if(keyCode==KeyEvent.KEYCODE_ENTER){//回车按键事件
            mMainView.setEnterFinish();
            return false;
        }else{
            super.onKeyDown(keyCode, event);
            return true;
        }
    }
}
