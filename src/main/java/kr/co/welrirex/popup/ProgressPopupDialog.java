/*
 * Untitled, transparent spinner popup that the user can't cancel. show is posted to the Activity's
 * UI thread and skipped if the popup is already showing. dismiss waits 100 ms and then closes the
 * popup only while the Activity window still has its decor view. The context must be an Activity,
 * because both methods cast it.
 */
package kr.co.welrirex.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;

import kr.co.welrirex.playercore.ULog;

/**
 * 프로그레스 팝업
 */
@Deprecated
public class ProgressPopupDialog extends Dialog{
    Context context;
    public ProgressPopupDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //타이틀을 제거해준다.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    //배경을 투명하게 만들어 준다.

        setContentView(new ProgressBar(context));       //layout 적용.
        // The back key and outside touches no longer close it; only dismiss does.
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void show() {
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try{
                    if(!isShowing()) {
                        dialogShow();
                    }
                }catch(Exception e){
                    ULog.e(getClass().getSimpleName(), e.toString());
                }

            }
        });

    }

    /**
     * The anonymous runnables call these helpers to reach Dialog's own show and dismiss instead of
     * the overrides here.
     */
    void dialogShow(){
        super.show();
    }

    @Override
    public void dismiss() {
        if(!isShowing()) return;

        Activity activity = (Activity)context;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            if(context == null || !(context instanceof Activity)) return;
            Window window = activity.getWindow();
            if(window == null || window.peekDecorView() == null) return;

            dismissPopup();

            }
        }, 100);
    }

    void dismissPopup(){
        try{
        // Exceptions thrown while closing are swallowed.
        super.dismiss();}
        catch(Exception e){}
    }
}
