/*
 * Lets a user file an issue made of a 40-character key, a title, content, the screenshot whose
 * file path arrives in the intent, and a project, tracker and member, each picked from a list
 * fetched in the background. Every click except back and the requirements link first runs
 * checkToken, which syncs and persists the typed key. Office Wi-Fi is then required before any
 * network work. Each pick is saved through FeedbackUtil as its toString form and parsed back on
 * the next launch. Projects and trackers are cached after their first successful load. Members are
 * fetched again on every click using the selected project's key.
 */
package com.minebex.android.feedback.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.feedback.R;
import com.minebex.android.feedback.adapter.ChooseMemberAdapter;
import com.minebex.android.feedback.adapter.ChoosePriorityAdapter;
import com.minebex.android.feedback.adapter.ChooseProjectAdapter;
import com.minebex.android.feedback.adapter.FeedbackBaseAdapter;
import com.minebex.android.feedback.model.KeyValueEntry;
import com.minebex.android.feedback.model.KeyValuePair;
import com.minebex.android.feedback.model.KeyValueRecord;
import com.minebex.android.feedback.util.FeedbackUtil;
import com.minebex.android.feedback.util.FeedbackXmlUtil;
import com.minebex.android.feedback.widget.FeedbackDividerItemDecoration;
import com.minebex.android.feedback.widget.LoadingDialog;
import com.minebex.android.feedback.widget.PickerDialog;

import java.util.ArrayList;

/**
 * feedback page
 */

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Project and member lists longer than this get a dialog capped at 70% of the screen height,
     * so the picker scrolls instead of growing.
     */
    private final static int MAX_VISIBLE_ITEMS = 6;
    /**
     * Exact length the key must have; checkToken rejects every other length, such as 39 or 41
     * characters.
     */
    private final static int MAX_KEY_LENGTH = 40;

    /*+++++++++++++++++++++  key  ++++++++++++++++++++++++*/
    private static final String PRE_TOKEN_KEY = "beibe_feedback_pre_token_key";
    /**
     * These three preference names hold the chosen project, tracker and member as toString text,
     * which restorePreferences reads back through the matching parse method.
     */
    private static final String PRE_PROJECT_KEY = "beibe_feedback_pre_project_key";
    private static final String PRE_TRACKER_KEY = "beibe_feedback_pre_tracker_key";
    private static final String PRE_USER_KEY = "beibe_feedback_pre_user_key";
    /**
     * Intent extra with the screenshot file path; loadImage decodes it and submitFeedback passes
     * it to submitIssue.
     */
    public final static String IMAGE_PATH_KEY = "image_path_key";
    /*+++++++++++++++++++++  views  ++++++++++++++++++++++++*/
    private EditText keyEditText;
    private EditText titleEditText;
    private EditText contentEditText;
    private ImageView imageView;
    private TextView projectTextView;
    private TextView trackerTextView;
    private TextView memberTextView;
    private LoadingDialog progressDialog;
    private Dialog projectDialog;
    private Dialog trackerDialog;
    private Dialog memberDialog;
    /*+++++++++++++++++++++  runtime variables  ++++++++++++++++++++++++*/
    private String imagePath;
    /**
     * checkToken overwrites this on every click. The fetch and submit tasks read it on worker
     * threads.
     */
    private String token;

    private KeyValueRecord selectedProject;
    private KeyValuePair selectedTracker;
    private KeyValueEntry selectedMember;
    /*+++++++++++++++++++++  cached data  ++++++++++++++++++++++++*/
    private ArrayList<KeyValueRecord> projects;
    private ArrayList<KeyValuePair> trackers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set. It is used by loadImage here and later by submitFeedback.
        imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);

        setContentView(R.layout.feed_back_activity);
        // Views must exist before restorePreferences writes into them and before loadImage can set
        // the bitmap.
        initViews();
        restorePreferences();
        loadImage();
    }

    private void restorePreferences() {
        // restore token key.
        String preToken = FeedbackUtil.getString(PRE_TOKEN_KEY, this);
        // Seeds the token from storage and fills the field, but checkToken replaces it with the
        // field's text on the first click.
        token = preToken;
        if (!TextUtils.isEmpty(preToken)) {
            keyEditText.setText(preToken);
        }
        // restore selected project.
        String preProject = FeedbackUtil.getString(PRE_PROJECT_KEY, this);
        // A null result leaves the label with its layout text, and validateForm will then ask for
        // a project. The member and tracker entries below follow the same rule.
        selectedProject = KeyValueRecord.parse(preProject);
        if (selectedProject != null) {
            projectTextView.setText(selectedProject.value);
        }
        // restore selected member.
        String preMember = FeedbackUtil.getString(PRE_USER_KEY, this);
        selectedMember = KeyValueEntry.parse(preMember);
        if (selectedMember != null) {
            memberTextView.setText(selectedMember.value);
        }
        // restore selected tracker.
        String preTracker = FeedbackUtil.getString(PRE_TRACKER_KEY, this);
        selectedTracker = KeyValuePair.parse(preTracker);
        if (selectedTracker != null) {
            trackerTextView.setText(selectedTracker.value);
        }
    }


    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.tv_go_to_req).setOnClickListener(this);

        keyEditText = (EditText) findViewById(R.id.et_key);
        titleEditText = (EditText) findViewById(R.id.et_title);
        contentEditText = (EditText) findViewById(R.id.et_content);
        imageView = (ImageView) findViewById(R.id.iv_image);
        projectTextView = (TextView) findViewById(R.id.tv_project);
        trackerTextView = (TextView) findViewById(R.id.tv_problem_tracker);
        memberTextView = (TextView) findViewById(R.id.tv_sent_to);
        projectTextView.setOnClickListener(this);
        trackerTextView.setOnClickListener(this);
        memberTextView.setOnClickListener(this);

        progressDialog = new LoadingDialog(this);
    }

    private void loadImage() {
        // Decodes the file on the thread pool. onPostExecute then hands the bitmap to the main
        // thread, where the ImageView may be changed.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onLoaded(result);
            }

            protected Bitmap loadInBackground(Void... params) {
                return BitmapFactory.decodeFile(imagePath);
            }

            protected void onLoaded(Bitmap bitmap) {
                // A null bitmap means decoding failed. The toast is shown and the image view keeps
                // its layout content.
                if (bitmap == null) {
                    FeedbackUtil.showToast(FeedbackActivity.this, "获取图片失败");
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Back and the requirements page are handled before the key check, so they work with an
        // empty key.
        if (id == R.id.iv_back) {
            finish();
            return;
        }
        if (id == R.id.tv_go_to_req) {
            Intent intent = new Intent(this, FeedbackWebViewActivity.class);
            intent.putExtra("web_view_url", "http://req.example/");
            startActivity(intent);
            return;
        }
        // check token first.
        if (!checkToken()) return;

        if (!TextUtils.isEmpty(token) && token.length() == MAX_KEY_LENGTH) {
            // Every list fetch and the submit require FeedbackUtil.isOfficeWifi to pass. Otherwise
            // only a toast is shown and nothing is sent.
            if (!FeedbackUtil.isOfficeWifi(this)) {
                FeedbackUtil.showToast(this, "请连接到 Example Wi-Fi ");
                return;
            }

            if (id == R.id.tv_project) {
                // Uses the cached list when present. Otherwise it fetches the list, and the fetch
                // opens the dialog itself on success.
                if (FeedbackUtil.isNotEmpty(projects)) {
                    showProjectDialog(projects);
                } else {
                    loadProjects();
                }
            } else if (id == R.id.tv_problem_tracker) {
                if (FeedbackUtil.isNotEmpty(trackers)) {
                    showTrackerDialog(trackers);
                } else {
                    loadTrackers();
                }
            } else if (id == R.id.tv_sent_to) {
                // Members are fetched per project, so loadMembers needs selectedProject.key to be
                // set.
                if (selectedProject == null) {
                    FeedbackUtil.showToast(this, "请先选择一个项目");
                } else {
                    loadMembers();// load members by selected project id
                }
            } else if (id == R.id.tv_commit) {
                // Submission only starts once the key, title, project, tracker and member all pass
                // validateForm.
                if (validateForm()) {
                    submitFeedback();
                }
            }
            return;
        }
        FeedbackUtil.showToast(this, "请填写40位长度的Key");
    }

    /**
     * Builds the dialog on the first call and afterwards only reshows it, so the list argument is
     * used just once.
     */
    private void showProjectDialog(final ArrayList<KeyValueRecord> projects) {
        if (projectDialog != null) {
            projectDialog.show();
            return;
        }
        projectDialog = new PickerDialog(this);
        RecyclerView recyclerView = createRecyclerView();
        final ChooseProjectAdapter adapter = new ChooseProjectAdapter(this, projects);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FeedbackBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                projectDialog.dismiss();
                KeyValueRecord previous = selectedProject;
                selectedProject = adapter.getItem(position);
                // Saved immediately, so the choice survives a restart and restorePreferences can
                // parse it back.
                FeedbackUtil.saveString(PRE_PROJECT_KEY, selectedProject.toString(),
                        FeedbackActivity.this);
                projectTextView.setText(selectedProject.value);
                // A member belongs to one project, so another project drops the chosen member.
                if (previous == null || !TextUtils.equals(previous.key, selectedProject.key)) {
                    selectedMember = null;
                    memberTextView.setText(R.string.feedback_member);
                    FeedbackUtil.saveString(PRE_USER_KEY, null, FeedbackActivity.this);
                }
            }
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. With more than six items the height becomes
        // 7/10 of the screen; a 1920 px screen gives 1920 * 7 / 10 = 1344 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        if (projects.size() > MAX_VISIBLE_ITEMS) {
            params.height = FeedbackUtil.getScreenHeight(this) * 7 / 10;
        }
        projectDialog.setContentView(recyclerView, params);
        projectDialog.show();
    }


    private void showTrackerDialog(final ArrayList<KeyValuePair> trackers) {
        if (trackerDialog != null) {
            trackerDialog.show();
            return;
        }
        trackerDialog = new PickerDialog(this);
        RecyclerView recyclerView = createRecyclerView();
        final ChoosePriorityAdapter adapter = new ChoosePriorityAdapter(this, trackers);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FeedbackBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                trackerDialog.dismiss();
                selectedTracker = adapter.getItem(position);
                FeedbackUtil.saveString(PRE_TRACKER_KEY, selectedTracker.toString(),
                        FeedbackActivity.this);
                trackerTextView.setText(selectedTracker.value);
            }
        });
        // No height cap is applied here, so the tracker dialog wraps however many items arrive.
        trackerDialog.setContentView(recyclerView, new ViewGroup.LayoutParams(-1, -2));
        trackerDialog.show();
    }

    /**
     * Only the dialog object is kept between calls. Each call builds a new RecyclerView and
     * adapter, and setContentView replaces the previous list.
     */
    private void showMemberDialog(final ArrayList<KeyValueEntry> projectMembers) {
        // members depend on the selected project, so the content is rebuilt each time
        if (memberDialog == null) {
            memberDialog = new PickerDialog(this);
        }
        RecyclerView recyclerView = createRecyclerView();
        final ChooseMemberAdapter adapter = new ChooseMemberAdapter(this, projectMembers);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FeedbackBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                memberDialog.dismiss();
                selectedMember = adapter.getItem(position);
                memberTextView.setText(selectedMember.value);
                FeedbackUtil.saveString(PRE_USER_KEY, selectedMember.toString(),
                        FeedbackActivity.this);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        if (projectMembers.size() > MAX_VISIBLE_ITEMS) {
            params.height = FeedbackUtil.getScreenHeight(this) * 7 / 10;
        }
        memberDialog.setContentView(recyclerView, params);
        memberDialog.show();
    }

    /**
     * Shows the loading dialog and fetches projects with the current token. On success it caches
     * the list and opens the picker. A null or empty result only shows a toast, and nothing is
     * cached, so the next click fetches again.
     */
    private void loadProjects() {
        new AsyncTask<Void, Void, ArrayList<KeyValueRecord>>() {

            @Override
            protected ArrayList<KeyValueRecord> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                // Skips showMessage while the shared dialog is already showing for another task,
                // so that task's message stays.
                if (!progressDialog.isShowing()) {
                    progressDialog.showMessage("拉取项目中....");
                }
            }

            protected ArrayList<KeyValueRecord> loadInBackground(Void... params) {
                return FeedbackXmlUtil.fetchProjects(token, FeedbackActivity.this);
            }

            @Override
            protected void onPostExecute(ArrayList<KeyValueRecord> result) {
                onLoaded(result);
            }

            protected void onLoaded(ArrayList<KeyValueRecord> result) {
                // The first task to finish dismisses the shared loading dialog, whether or not
                // other loads are still running.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (FeedbackUtil.isNotEmpty(result)) {
                    FeedbackActivity.this.projects = result;
                    // The user may have left while the list loaded; a gone screen has no window
                    // for the picker.
                    if (!isFinishing() && !isDestroyed()) {
                        showProjectDialog(result);
                    }
                } else {
                    // 获取项目失败.
                    FeedbackUtil.showToast(FeedbackActivity.this, "获取项目列表失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadTrackers() {
        new AsyncTask<Void, Void, ArrayList<KeyValuePair>>() {

            @Override
            protected ArrayList<KeyValuePair> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                if (!progressDialog.isShowing()) {
                    progressDialog.showMessage("拉取跟踪列表中....");
                }
            }

            protected ArrayList<KeyValuePair> loadInBackground(Void... params) {
                return FeedbackXmlUtil.fetchTrackers(token, FeedbackActivity.this);
            }

            @Override
            protected void onPostExecute(ArrayList<KeyValuePair> result) {
                onLoaded(result);
            }

            protected void onLoaded(ArrayList<KeyValuePair> result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (FeedbackUtil.isNotEmpty(result)) {
                    FeedbackActivity.this.trackers = result;
                    if (!isFinishing() && !isDestroyed()) {
                        showTrackerDialog(result);
                    }
                } else {
                    FeedbackUtil.showToast(FeedbackActivity.this, "获取跟踪列表失败");
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void loadMembers() {
        new AsyncTask<Void, Void, ArrayList<KeyValueEntry>>() {

            @Override
            protected ArrayList<KeyValueEntry> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                if (!progressDialog.isShowing()) {
                    progressDialog.showMessage("拉取成员中....");
                }
            }

            protected ArrayList<KeyValueEntry> loadInBackground(Void... params) {
                // Reads selectedProject on the worker thread; onClick only starts this task when
                // it is non-null.
                return FeedbackXmlUtil.fetchMemberships(selectedProject.key, token,
                        FeedbackActivity.this);
            }

            @Override
            protected void onPostExecute(ArrayList<KeyValueEntry> result) {
                onLoaded(result);
            }

            protected void onLoaded(ArrayList<KeyValueEntry> result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The identity comparison with EMPTY_MEMBERS separates a project with no members
                // from other failures. Any other empty list, or null, gets the generic failure
                // toast.
                if (FeedbackUtil.isNotEmpty(result)) {
                    if (!isFinishing() && !isDestroyed()) {
                        showMemberDialog(result);
                    }
                } else if (FeedbackXmlUtil.EMPTY_MEMBERS == result) {
                    FeedbackUtil.showToast(FeedbackActivity.this, "该项目下无任何成员，请重新选择项目");
                } else {
                    FeedbackUtil.showToast(FeedbackActivity.this, "获取项目成员失败");
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void submitFeedback() {
        // Both values are captured on the main thread at submit time. The title is trimmed, but
        // the content is sent exactly as typed.
        final String selectedTitle = titleEditText.getText().toString().trim();
        final String selectedContent = contentEditText.getText().toString().toString();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return doSubmit(params);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.showMessage("正在提交....");
            }

            // Runs on a worker thread. The token and the three selections are read from fields as
            // they are when the task runs, not when the button was pressed.
            protected Boolean doSubmit(Void... params) {
                return FeedbackUtil.submitIssue(imagePath, token, selectedTitle,
                        selectedContent, selectedProject.key, selectedTracker.key,
                        selectedMember);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSubmitResult(result);
            }

            // On success the activity returns RESULT_OK to its caller and closes. On failure it
            // stays open with the form filled, so the user can retry.
            protected void onSubmitResult(Boolean succ) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (succ) {
                    FeedbackUtil.showToast(FeedbackActivity.this, "提交成功");
                    setResult(RESULT_OK);
                    FeedbackActivity.this.finish();
                } else {
                    FeedbackUtil.showToast(FeedbackActivity.this, "提交失败");
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Checks the fields in a fixed order and stops at the first gap, so the user sees one toast
     * naming the first missing field.
     */
    private boolean validateForm() {
        // 校验 key
        if (!checkToken()) {
            return false;
        }
        //  标题
        String titleStr = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(titleStr)) {
            FeedbackUtil.showToast(FeedbackActivity.this, "请填写标题");
            return false;
        }
        // check selected project.
        if (selectedProject == null) {
            FeedbackUtil.showToast(FeedbackActivity.this, "请选择项目");
            return false;
        }
        // check selected problem tracker.
        if (selectedTracker == null) {
            FeedbackUtil.showToast(FeedbackActivity.this, "请选择类型");
            return false;
        }
        // check selected user.
        if (selectedMember == null) {
            FeedbackUtil.showToast(FeedbackActivity.this, "请选择指派给谁");
            return false;
        }
        return true;
    }

    // check token and show toast when false;
    public boolean checkToken() {
        // Reads the field on every call instead of trusting the stored token, so edits made after
        // launch take effect.
        boolean isValid;
        String typedToken = keyEditText.getText().toString().trim();
        final String preToken = token;
        // Saves any non-empty key that differs from the previous one, even one of the wrong
        // length. A 39-character key would therefore be restored on the next launch.
        if (!TextUtils.isEmpty(typedToken) && !typedToken.equals(preToken)) {
            FeedbackUtil.saveString(PRE_TOKEN_KEY, typedToken, FeedbackActivity.this);
        }
        // The token is replaced even when the typed text is empty or invalid, so it always mirrors
        // the field.
        token = typedToken;
        if (TextUtils.isEmpty(typedToken) || token.length() != MAX_KEY_LENGTH) {
            FeedbackUtil.showToast(FeedbackActivity.this, "请填写40位长度的Key");
            isValid = false;
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Gives each picker its own vertical list. Dividers are 1 px in a mostly transparent black,
     * with 12 dp converted to pixels as the decoration's last argument.
     */
    public RecyclerView createRecyclerView() {
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FeedbackDividerItemDecoration dividerItemDecoration = new FeedbackDividerItemDecoration(
                Color.parseColor("#10000000"), 1, FeedbackUtil.dpToPx(this, 12));
        recyclerView.addItemDecoration(dividerItemDecoration);
        return recyclerView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so its window isn't left attached after the activity is gone.
        // Running tasks are not cancelled; a list that arrives later opens no picker.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
