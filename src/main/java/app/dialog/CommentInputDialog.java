/*
 * Bottom-anchored, full-width dialog that posts a video comment or reply through the
 * UgcVideoServiceBackend API. The text watcher keeps the send icon in step with whether the field
 * is empty. The send click trims and length-checks the text, then submitComment sends it with the
 * public target fields (videoId, parentId, parentUid, replyToUid, commentType, sourceType), which
 * callers assign beforehand. A successful response clears the field, passes the created
 * CommentItem to the listener and closes the dialog, so setListener must be called before a post
 * can succeed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.CommentItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class CommentInputDialog extends Dialog {

    public Context context;
    public View contentView;

    public ImageView sendButton;
    public EditText inputEdit;
    /**
     * Holds the trimmed text of the last send click; submitComment reads this rather than the
     * field, and it is emptied after a successful post.
     */
    public String content;
    public String videoId;
    public String parentUid;
    public String parentId;
    public String replyToUid;
    public CommentPostListener listener;
    public int commentType;
    public int sourceType;

    public CommentInputDialog(@NonNull Context context) {
        super(context, R.style.dialog_center);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // Inflated with no parent, so the window settings below decide the layout's width.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input_text_msg, null);
        setContentView(contentView);
        Window window = getWindow();
        // Full-width window pinned to the bottom, with the soft keyboard requested visible when
        // the dialog shows.
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        sendButton = (ImageView) findViewById(R.id.iv_confirm);
        inputEdit = (EditText) findViewById(R.id.et_input_message);
        // Focus goes to the input so the shown keyboard types into it straight away.
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();

        inputEdit.addTextChangedListener(textWatcher);

        ((ImageView) findViewById(R.id.iv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input length 0, so nothing is sent, while "  hi
                // " goes out as "hi". The limit counts UTF-16 chars after trimming: 101 shows the
                // limit toast and returns, 100 is sent.
                content = inputEdit.getText().toString().trim();
                if (content.length() > 100) {
                    ToastUtils.show(getContext(), "超过最大字数限制");
                    return;
                }
                if (content.length() > 0) {
                    submitComment();
                }
            }
        });
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Tests the untrimmed length, so a field of only spaces still enables the icon even
            // though the click then sends nothing.
            if (inputEdit.getText().length() > 0) {
                sendButton.setImageResource(R.mipmap.send);
                sendButton.setEnabled(true);
            } else {
                sendButton.setImageResource(R.mipmap.unsend);
                sendButton.setEnabled(false);
            }
        }
    };

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    public final void submitComment() {

        // The request carries seconds, so milliseconds are divided with truncation, e.g.
        // 12,345,678 ms becomes 12,345.
        long createTime = System.currentTimeMillis()/1000L;

        // The call runs asynchronously; a second tap before the response arrives enqueues another
        // request.
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).createComment(content, parentId, videoId, parentUid, commentType, replyToUid, createTime, sourceType).enqueue(new Callback<CommentItem>() {
            @Override
            public void onFailure(Call<CommentItem> call2, Throwable throwable) {
                // Runs when no HTTP response is received at all, e.g. on a connection error.
                ToastUtils.show(getContext(), "休息一会再评论吧");
            }

            @Override
            public void onResponse(Call<CommentItem> call2, Response<CommentItem> r) {
                if (r.isSuccessful()) {
                    if (r.body() != null) {
                        // The field and cached content are cleared before the listener runs, and
                        // the dialog closes last.
                        content = "";
                        inputEdit.setText("");
                        listener.onCommentPosted(r.body());
                        dismiss();

                    } else {
                        // A 2xx response with no body is treated like a transport failure.
                        ToastUtils.show(getContext(), "休息一会再评论吧");
                    }
                } else{
                    // 错误体为 JSON 时提示先绑定手机号，否则按网络异常处理
                    String contentType = "";
                    // The error body and its media type may each be null; contentType then stays
                    // empty and the generic network toast is shown.
                    if (r.errorBody() != null && r.errorBody().contentType() != null){
                        contentType = r.errorBody().contentType().toString();
                    }
                    // Parameters such as a charset may follow the type.
                    if(contentType.startsWith("application/json")){
                        ToastUtils.show(getContext(), "请先绑定手机号");
                    }else{
                        ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    }
                }
            }
        });

    }

    public void setListener(CommentPostListener listener) {
        this.listener = listener;
    }

    public interface CommentPostListener {
        void onCommentPosted(CommentItem item);
    }
}
