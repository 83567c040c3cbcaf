/*
 * Full-screen alert with either yes/no buttons or a single OK button, whose picture is set by
 * setInformation. The layout comes from getLayoutId, so subclasses can supply another one, but it
 * must still hold the four view ids looked up here. Each button reports to the listener, plays the
 * click sound and closes the alert.
 */
package kr.co.welrirex.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kr.co.welrirex.R;

public class InformationAlert extends CustomDialog {

    public InformationAlert(Context context) {
        super(context);
        // getLayoutId is called from the constructor, so an override runs before the subclass's
        // own fields are initialized and must not depend on them.
        setContentView(getLayoutId());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnClickListener();
    }

    protected int getLayoutId(){
        return  R.layout.alert_information;
    }

    public void setInformation(int res_id){
        findViewById(R.id.iv_alert_information).setBackgroundResource(res_id);
    }

    void setOnClickListener(){
        findViewById(R.id.iv_alert_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.actionYes(null);
                playEffect();
                dismiss();
            }
        });

        findViewById(R.id.iv_alert_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.actionNo();
                playEffect();
                dismiss();
            }
        });

        findViewById(R.id.iv_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK reports the same as yes, so a caller can handle both button layouts with one
                // actionYes.
                listener.actionYes(null);
                playEffect();
                dismiss();
            }
        });
    }



    public void setButton(boolean isSingle){
        findViewById(R.id.iv_alert_yes).setVisibility(isSingle ?View.GONE:View.VISIBLE);
        findViewById(R.id.iv_alert_no).setVisibility(isSingle ?View.GONE:View.VISIBLE);
        findViewById(R.id.iv_alert_ok).setVisibility(isSingle ?View.VISIBLE:View.GONE);
    }
}
