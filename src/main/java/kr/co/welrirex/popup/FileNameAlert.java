/*
 * Popup that asks for a file name: the constructor shows the keyboard on a field that accepts only
 * Latin letters, digits and Korean characters. The OK button adds the title from setContentsTitle
 * to the entered name and hands the result to the listener from the base dialog. Close only hides
 * the keyboard and dismisses the popup, and both buttons play the base click sound first.
 */
package kr.co.welrirex.popup;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import kr.co.welrirex.R;

public class FileNameAlert extends CustomDialog {
    String title;
    public FileNameAlert(Context context) {
        super(context);

//      다이얼로그 크기 고정
        setContentView(R.layout.alert_file_name);

        // Fixed size in pixels, whatever the screen density.
        getWindow().setLayout(1280, 720);

        // Pans the window instead of resizing it when the keyboard opens, so the fixed-size layout
        // keeps its shape.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        et_box = (EditText)findViewById(R.id.et_alert_name);
        et_box.setFilters(new InputFilter[]{filterAlphaNum});

        et_box.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

        setOnClickListener();
    }

    public void setContentsTitle(String title){
        this.title = title;
    }

    void setOnClickListener(){
        findViewById(R.id.iv_alert_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                playEffect();

                dismiss();
            }
        });

        findViewById(R.id.iv_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playEffect();

                String file = et_box.getText().toString();
                // An empty name only shows a hint and leaves the popup open for another try.
                if( file.length() == 0) {
//                    파일명을 입력해주세요
                    Toast.makeText(context, R.string.file_name_input, Toast.LENGTH_SHORT).show();
                    return;
                }

                // For example, the name abc with the title Song is passed on as abc (Song).
                file += " (" + title + ")";

                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                listener.actionYes(file);
                dismiss();
            }
        });
    }

    // 입력 filter
    EditText et_box;
    InputFilter filterAlphaNum = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each inserted chunk must be made up entirely of allowed characters, so pasting mixed
            // text rejects the whole chunk: returning an empty string replaces the chunk, and
            // returning null keeps it.
            Pattern ps = Pattern.compile("^[a-zA-Z0-9ㄱ-ㅎㅏ-ㅣ가-힣]+$"); //허용할 문자열
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };
}
