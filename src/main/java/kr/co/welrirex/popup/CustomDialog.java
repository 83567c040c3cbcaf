/*
 * Base popup window shared by the other alerts: the constructor makes the window untitled and
 * transparent, dims what sits behind it, and prepares a click sound that subclasses play through
 * playEffect. Subclasses set their own content after calling this constructor, and they read the
 * listener from setActionListener when their buttons are tapped.
 */
package kr.co.welrirex.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import kr.co.welrirex.R;
import kr.co.welrirex.playercore.IActionListener;

public class CustomDialog extends Dialog {
    protected Context context;
    protected IActionListener listener;
    /**
     * Holds the loaded button sound; button_effect is the sample id that load returns and that
     * play takes.
     */
    SoundPool sound_pool;
    int button_effect;

    // 사운드풀 생성. 최대 스트림 수 지정
    private SoundPool getSoundPool(int maxStreamCount) {
        SoundPool pool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SDK 21버전 이상일 경우사운드풀 생성
            pool = new SoundPool.Builder().setMaxStreams(maxStreamCount).build();
        } else {
            //SDK 소 21버전 미만일 경우 이전 버전 생성자를 호출
            pool = new SoundPool(maxStreamCount, AudioManager.STREAM_MUSIC, 0);
        }
        return pool;
    }

    public CustomDialog(Context context) {
        super(context);
        this.context = context;

        WindowManager.LayoutParams params=new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  // 다이얼로그 뒤 배경을 어둡게 처리
        // 0.7 keeps the content behind visible but strongly darkened.
        params.dimAmount=0.7f;

        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sound_pool = getSoundPool(5);   //최대 5개 스트림
        button_effect = sound_pool.load(context,R.raw.button_effect,1);
    }

    protected void playEffect(){
        // Full volume on both channels, with no loop and at normal speed.
        sound_pool.play(button_effect, 1, 1, 0, 0, 1);
    }

    public void setActionListener(IActionListener listener) {
        this.listener = listener;
    }
}
