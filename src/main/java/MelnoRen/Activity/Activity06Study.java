/*
 * Runs a single-character handwriting practice screen built around a WriteView, in one of three
 * modes chosen once in onCreate from the "StudyWord" intent extra: free graffiti, random practice
 * or start practice. Every mode except graffiti picks a random character from m_sTop1000 and posts
 * it through the handler, which shows it in the title and on the pad and clears old strokes. From
 * then on, WriteView drives the flow through the m_AutoInput callback. In random mode that
 * callback loads the next character, or keeps the current one while a title tap has locked it; in
 * start mode it closes the screen. m_iFunction is the shared state that every click handler, the
 * callback and onDestroy branch on. The menu key saves the pad as an image and offers to share it.
 */
package MelnoRen.Activity;

import MelnoRen.View.SetupView;
import MelnoRen.View.WriteView;
import MelnoRen.util.ConciseToast;
import MelnoRen.util.FileUtil;
import MelnoRen.util.Func;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Activity06Study extends Activity
{
    /* Variables of the UI. */
    private TextView		 m_tvActivityTitle;
    /**
     * In graffiti mode this button clears the pad; in the other modes it is relabelled and opens
     * the font screen instead.
     */
    private Button 			 m_btnClean;
    private Button 			 m_btnBack;
    /**
     * The drawing pad; onResume reapplies its font, so a change made on the font screen shows up
     * on return.
     */
    private WriteView 		 m_vWriteView;
    private View 			 m_vTitler;
    /**
     * While true in random mode, auto input only clears the pad and keeps the current character.
     * Each title tap flips it.
     */
    private boolean			 m_bLockWord = false;
    /**
     * Left visible only in graffiti mode, because PracticeWriting hides it in the other modes.
     */
    private SetupView		 m_svColorSet = null;
    /**
     * Its text watcher feeds typed text to the pad as study text. It stays visible only in
     * graffiti mode.
     */
    private EditText		 m_etRemind = null;
    private TextView 		 m_tvADText;
    private TextView 		 m_tvAd;

    /* Variables of the Activity. */
    private final int FUNCTION_GRAFFITI = 1;
    private final int FUNCTION_RANDOM_PW = 2;
    private final int FUNCTION_START_PW = 3;
    /**
     * The default is always overwritten by PracticeWriting in onCreate, before any listener can
     * run.
     */
    private int m_iFunction = FUNCTION_RANDOM_PW;

    /* Toast and handle. */
    private ConciseToast m_Toast;

    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* ...... Set the view for activity ...... */
        setContentView(R.layout.activity_06_study);

        /* ...... Initialize activity ...... */
        initActivity();

        /* ...... Initialize UI ...... */
        initUI();

        /* ...... Get and set the char to be practiced. ...... */
        final Intent intent = getIntent();
        // A missing extra gives null, which selects graffiti mode; an empty string selects random
        // mode; any other text selects start mode.
        String sWordToBePracticed = intent.getStringExtra("StudyWord");
        // Must run after initUI, because it dereferences the views found there.
        PracticeWriting(sWordToBePracticed);
    }

    /* When the activity was paused and stop. */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /* When the activity was resumed. */
    @Override
    protected void onResume()
    {
        super.onResume();
        m_vWriteView.setFont();
    }

    /* Practice writing a word.
     * (It can be called only when the activity onCreate is called.)
     * Parameter: sWordToBePracticed	the word to be practiced. */
    private void PracticeWriting(String sWordToBePracticed)
    {
        // Graffiti returns early, so it skips the random character, the usage count and all the UI
        // changes below. The hand input type set in initUI stays, and m_AutoInput is never
        // registered.
        if (sWordToBePracticed == null)
        {
        	m_iFunction = FUNCTION_GRAFFITI;
        	Func.PostUrlThread(Func.m_sServicerPath + 
    						   "ReportUserInfo?Flag=OpenGraffiti");

        	return;
        }

        // Safe without a null check, because the null case has already returned.
        if (sWordToBePracticed.equals(""))
        {
        	m_iFunction = FUNCTION_RANDOM_PW;

        	// The intro dialog appears only when the value returned for PARAM_RANDOM_PW_RIMIND is
        	// below 1; the dialog has a single button that does nothing but dismiss it.
        	if (Func.getParamValueAndAdd1("PARAM_RANDOM_PW_RIMIND") < 1)
    		{
        		new AlertDialog.Builder(Activity06Study.this)
            		.setTitle("功能介绍")
            		.setMessage("最常用的1000个汉字随机练习。")
            		.setCancelable(false)
            		.setPositiveButton("好", null)
            		.show();
    		}

        	Func.PostUrlThread(Func.m_sServicerPath + 
    						   "ReportUserInfo?Flag=OpenRandomPW");
        }
        else
		{
        	// Any non-empty text lands here. Beyond choosing this mode, the text is not used
        	// further in this method, and getAndSetAWord below still picks a random character.
        	m_iFunction = FUNCTION_START_PW;
		}

    	/* ...... Get and set a word. ...... */
        getAndSetAWord();

        /* ...... Count the used number. ...... */
        Func.CountData("PARAM_STUDY_USED_NUMBER");

        /* ...... Report user information. ...... */
        Func.PostUrlThread(Func.m_sServicerPath + 
        				   "ReportUserInfo?Flag=OpenStartPW");

        /* ...... Initial the UI. ...... */
        m_btnBack.setVisibility(View.GONE);
        // The button is relabelled here, but ClickClean, not the label, decides what a click does
        // by checking m_iFunction.
        m_btnClean.setText("字体");
        m_etRemind.setVisibility(View.GONE);
        m_svColorSet.setVisibility(View.GONE);
        // Registering the callback lets WriteView call m_AutoInput.Input in automatic input mode,
        // which is what advances or closes practice.
        m_vWriteView.setAutoInput(m_AutoInput);
        m_vWriteView.setInPutTypeAutoForPracticeWriting();
    }

    @Override
    public void finish()
    {
         super.finish();
    }

    /* The activity be destroyed. */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Hides any toast still showing so it does not outlive the screen.
        if (m_Toast != null)
        	m_Toast.Hide();

        // Only random mode reports on close. It appends the stored
        // PARAM_PRACTICE_WRITING_USED_NUMBER, which defaults to 0 when unset.
        if (m_iFunction == FUNCTION_RANDOM_PW)
	    	Func.PostUrlThread(
	    			Func.m_sServicerPath + "ReportUserInfo?CloseRandomPW.LianZi:"
	  	  		    + Func.m_spAppSettings.getLong("PARAM_PRACTICE_WRITING_USED_NUMBER", 0));
    }

    /* Auto input from the PracticeWriting word pad again and again. */
    private WriteView.AutoInput m_AutoInput = new WriteView.AutoInput()
    {
		@Override
		public void Input()
		{
			// The callback is registered only in the random and start modes, so graffiti never
			// reaches this branch.
			if (m_iFunction == FUNCTION_RANDOM_PW)
        	{
	            // When locked, the pad is cleared and the same character stays to be written
	            // again. When unlocked, a new character is posted, and its handler message clears
	            // the pad as well.
	            if (m_bLockWord)
	            {
	            	m_vWriteView.CleanView();
	            }
	            else
	            {
	            	// Get and set a Word again.
	            	getAndSetAWord();
	            }

	            /* ...... Change the study text index. ...... */
	            m_vWriteView.ChangeStudyTextIndex(true);
        	}
			else if (m_iFunction == FUNCTION_START_PW)
			{
				// Start mode ends after a single completed auto input.
				finish();
			}
		}
    };

    /* When the word changed by user. */
    private TextWatcher StudyTextChange = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {

        }

        public void beforeTextChanged(CharSequence s,
                                      int start,
                                      int count,
                                      int after)
        {
        }

        public void onTextChanged(CharSequence s,
                                  int start,
                                  int before,
                                  int count)
        {
        	// Each edit replaces the study text with the field's whole current content and
        	// restarts practice. An empty field passes "".
        	m_vWriteView.setStudyText(s.toString());
        	m_vWriteView.StartPracticeWriting();
        }
    };

    /* Click back button. */
    private View.OnClickListener ClickBack = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    /* Click clean. */
    private View.OnClickListener ClickClean = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // In the other two modes this opens Activity08Font. The new font takes effect through
            // setFont in onResume when this screen returns.
            if (m_iFunction == FUNCTION_GRAFFITI)
			{
            	m_vWriteView.CleanView();
            	// Same index step that the random-mode auto input takes after each character.
            	m_vWriteView.ChangeStudyTextIndex(true);
			}
            else
            {
            	Intent intent = new Intent(getThis(), Activity08Font.class);
                startActivity(intent);
            }
        }
    };

    /* Get a word from the top1000 words and set the current word. */
    private void getAndSetAWord()
    {
    	// Math.random returns a value in [0, 1), so the cast gives 0 to 999. For example, 0.4567 ×
    	// 1000 = 456.7, which becomes 456 and reads the single char at 456..457. The range check
    	// below maps anything outside the range to 0.
    	int iIndex = (int)(Math.random() * 1000);
    	if (iIndex >= 1000 || iIndex < 0)
    		iIndex = 0;

    	// The update goes through the handler instead of setting views here, so the view changes
    	// happen in handleMessage on the handler's thread.
    	Func.sendMessage(handler, MSG_SHOW_A_WORD,
    					 m_sTop1000.substring(iIndex, iIndex + 1));
    }

    /* Handler messages from threads to update UI. */
        private final int MSG_SHOW_TOAST_SHORT 		= 0;
        private final int MSG_SHOW_TOAST_LONG 		= 1;
        /**
         * The value used for MSG_SHOW_A_WORD is distinct from the toast codes, so the switch in
         * handleMessage can tell them apart. msg.obj is the character as a String.
         */
        private final int MSG_SHOW_A_WORD 			= 10;

    /**
     * Created during activity construction with the no-argument constructor, so it is bound to the
     * looper of the thread that creates the activity.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch(msg.what)
            {
            case MSG_SHOW_TOAST_SHORT:
                // Both toast cases expect msg.obj to be the String to show and differ only in
                // duration.
                m_Toast.setText((String)msg.obj).setDuration(Toast.LENGTH_SHORT)
                								.setGravity(Gravity.CENTER)
                								.show();
                break;

            case MSG_SHOW_TOAST_LONG:
                m_Toast.setText((String)msg.obj).setDuration(Toast.LENGTH_LONG)
                								.setGravity(Gravity.CENTER)
                								.show();
                break;

            case MSG_SHOW_A_WORD:
            	// The same one-character string goes to the pad and the title, then CleanView
            	// wipes strokes left from the previous character.
            	m_vWriteView.setStudyText((String)msg.obj);
            	m_tvActivityTitle.setText((String)msg.obj);
            	m_vWriteView.CleanView();
            	break;
        }
        }
    };

    /* Initialize activity. */
    private void initActivity()
    {
        /* ...... Initialize other variables. ...... */
        m_Toast			= new ConciseToast(getApplicationContext());
    }

    /* Initialize UI. */
    private void initUI()
    {
        /* ...... Set the m_vWriteView. ...... */
        m_vWriteView = (WriteView)findViewById(R.id.write_view);
        m_vWriteView.SetNeedFrame(false);
        // Hand input is the starting type. PracticeWriting switches the non-graffiti modes to
        // automatic input.
        m_vWriteView.setInPutTypeHandForPracticeWriting();

        /* ...... Set the m_vTitler. ...... */
        m_vTitler = findViewById(R.id.titler);
        // 221 of 255 leaves the title bar background about 87% opaque.
        m_vTitler.getBackground().setAlpha(221);

        /* ...... Set the back button. ...... */
        m_btnBack = (Button)findViewById(R.id.back);
        m_btnBack.setOnClickListener(ClickBack);

        /* ...... Set the m_tvActivityTitle. ...... */
        m_tvActivityTitle = (TextView)findViewById(R.id.ActivityTitle);
        m_tvActivityTitle.setOnClickListener(
        		new View.OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				// Taps act only in random mode. Locking wraps the title in brackets but
        				// leaves the pad's study text unchanged; unlocking posts a fresh random
        				// character at once, which also restores the plain title.
        				if (m_iFunction == FUNCTION_RANDOM_PW)
        					{
            					m_bLockWord = !m_bLockWord;
            					if (m_bLockWord)
            					{
            						String sKeep = m_tvActivityTitle.getText().toString();
            						m_tvActivityTitle.setText("【" + sKeep + "】");
            					}
            					else
            					{
            						// Get and set a Word again.
            				    	getAndSetAWord();
            					}
        					}
        			}
        		}
        );

        /* ...... Set the m_btnClean. ...... */
        m_btnClean = (Button)findViewById(R.id.clean);
        m_btnClean.setOnClickListener(ClickClean);

        /* ...... Set the m_svColorSet. ...... */
        m_svColorSet = (SetupView)findViewById(R.id.setupView);

        /* ...... Set the remind. ...... */
        m_etRemind = (EditText)findViewById(R.id.remind);
        // In the non-graffiti modes this field is hidden, so in practice only graffiti mode feeds
        // the watcher.
        m_etRemind.addTextChangedListener(StudyTextChange);

        /* ...... Set the m_tvADText. ...... */
        m_tvADText = (TextView)findViewById(R.id.ADText);
        // Clicks on this text only post a report; they change nothing on screen.
        m_tvADText.setOnClickListener(onClickADText);

        /* ...... Set the m_tvAd. ...... */
        m_tvAd = (TextView)findViewById(R.id.tvAd);
        m_tvAd.setVisibility(View.GONE);

        /* ...... Set the color to be used. ...... */
        SetupView.m_iColor = Color.BLACK;
    }

    /* Click the ADText to report it. */
    private View.OnClickListener onClickADText = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// The report flag ends with the current mode number, for example "Study_ShowAD_2" in
        	// random mode.
        	Func.PostUrlThread(Func.m_sServicerPath + 
					   "ReportUserInfo?Study_ShowAD_" + m_iFunction);
        }
    };

    /* Menu key: save the written picture and share it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
        	/* ...... Get the picture of the write view. ...... */
        	m_vWriteView.setDrawingCacheEnabled(true);
        	// The cache is read while it is enabled, and its bitmap is passed through createBitmap
        	// before the cache is switched off again.
        	Bitmap bitmap = Bitmap.createBitmap(m_vWriteView.getDrawingCache());
        	m_vWriteView.setDrawingCacheEnabled(false);

        	/* ...... Save and share it. ...... */
        	Uri uri = FileUtil.saveMediaStore(getThis(), bitmap, "手写记事本", false);
        	// A send intent with a jpeg type and the saved image attached, offered through a
        	// chooser so the user picks the target app.
        	Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mms://"));
        	intent.putExtra(Intent.EXTRA_SUBJECT, "我的涂鸦");
        	intent.putExtra(Intent.EXTRA_TEXT,
        			"\n\n来自[手写记事本]，传送门：https://app.mi.com/details?id=MelnoRen.Activity");
        	intent.setType("image/jpeg");
        	intent.putExtra(Intent.EXTRA_STREAM, uri);
        	startActivity(Intent.createChooser(intent, "分享到:"));
        }

        // Always reached, so the menu key still gets its default handling after sharing.
        return super.onKeyDown(keyCode, event);
    }

    /* Return this activity. */
    private Activity06Study getThis()
    {
        // Lets anonymous listener classes pass the activity where their own this would mean the
        // listener.
        return this;
    }

    /**
     * getAndSetAWord reads one char at an index from 0 to 999, so this string must hold at least
     * 1000 chars. Each pick is one UTF-16 unit.
     */
    String m_sTop1000 = "\u7684\u4e00\u662f\u5728\u4e0d\u4e86\u6709\u548c\u4eba\u8fd9\u4e2d\u5927\u4e3a\u4e0a\u4e2a\u56fd\u6211\u4ee5\u8981\u4ed6\u65f6\u6765\u7528\u4eec\u751f\u5230\u4f5c\u5730\u65bc\u51fa\u5c31\u5206\u5bf9\u6210\u4f1a\u53ef\u4e3b\u53d1\u5e74\u52a8\u540c\u5de5\u4e5f\u80fd\u4e0b\u8fc7\u5b50\u8bf4\u4ea7\u79cd\u9762\u800c\u65b9\u540e\u591a\u5b9a\u884c\u5b66\u6cd5\u6240\u6c11\u5f97\u7ecf\u5341\u4e09\u4e4b\u8fdb\u8457\u7b49\u90e8\u5ea6\u5bb6\u7535\u529b\u91cc\u5982\u6c34\u5316\u9ad8\u81ea\u4e8c\u7406\u8d77\u5c0f\u7269\u73b0\u5b9e\u52a0\u91cf\u90fd\u4e24\u4f53\u5236\u673a\u5f53\u4f7f\u70b9\u4ece\u4e1a\u672c\u53bb\u628a\u6027\u597d\u5e94\u5f00\u5b83\u5408\u8fd8\u56e0\u7531\u5176\u4e9b\u7136\u524d\u5916\u5929\u653f\u56db\u65e5\u90a3\u793e\u4e49\u4e8b\u5e73\u5f62\u76f8\u5168\u8868\u95f4\u6837\u4e0e\u5173\u5404\u91cd\u65b0\u7ebf\u5185\u6570\u6b63\u5fc3\u53cd\u4f60\u660e\u770b\u539f\u53c8\u9ebc\u5229\u6bd4\u6216\u4f46\u8d28\u6c14\u7b2c\u5411\u9053\u547d\u6b64\u53d8\u6761\u53ea\u6ca1\u7ed3\u89e3\u95ee\u610f\u5efa\u6708\u516c\u65e0\u7cfb\u519b\u5f88\u60c5\u8005\u6700\u7acb\u4ee3\u60f3\u5df2\u901a\u5e76\u63d0\u76f4\u9898\u515a\u7a0b\u5c55\u4e94\u679c\u6599\u8c61\u5458\u9769\u4f4d\u5165\u5e38\u6587\u603b\u6b21\u54c1\u5f0f\u6d3b\u8bbe\u53ca\u7ba1\u7279\u4ef6\u957f\u6c42\u8001\u5934\u57fa\u8d44\u8fb9\u6d41\u8def\u7ea7\u5c11\u56fe\u5c71\u7edf\u63a5\u77e5\u8f83\u957f\u5c06\u7ec4\u89c1\u8ba1\u522b\u5979\u624b\u89d2\u671f\u6839\u8bba\u8fd0\u519c\u6307\u51e0\u4e5d\u533a\u5f3a\u653e\u51b3\u897f\u88ab\u4e7e\u505a\u5fc5\u6218\u5148\u56de\u5219\u4efb\u53d6\u636e\u5904\u961f\u5357\u7ed9\u8272\u5149\u95e8\u5373\u4fdd\u6cbb\u5317\u9020\u767e\u89c4\u70ed\u9886\u4e03\u6d77\u5730\u53e3\u4e1c\u5bfc\u5668\u538b\u5fd7\u4e16\u91d1\u589e\u4e89\u6d4e\u9636\u6cb9\u601d\u672f\u6781\u4ea4\u53d7\u8054\u4ec0\u8ba4\u516d\u5171\u6743\u6536\u8bc1\u6539\u6e05\u5df1\u7f8e\u518d\u91c7\u8f6c\u66f4\u5355\u98ce\u5207\u6253\u767d\u6559\u901f\u82b1\u5e26\u5b89\u573a\u8eab\u8f66\u4f8b\u771f\u52a1\u5177\u4e07\u6bcf\u76ee\u81f3\u8fbe\u8d70\u79ef\u793a\u8bae\u58f0\u62a5\u6597\u5b8c\u7c7b\u516b\u79bb\u534e\u540d\u786e\u624d\u79d1\u5f20\u4fe1\u9a6c\u8282\u8bdd\u7c73\u6574\u7a7a\u5143\u51b5\u4eca\u96c6\u6e29\u4f20\u571f\u8bb8\u6b65\u7fa4\u5e7f\u77f3\u8bb0\u9700\u6bb5\u7814\u754c\u62c9\u6797\u5f8b\u53eb\u4e14\u7a76\u89c2\u8d8a\u7ec7\u88c5\u5f71\u7b97\u4f4e\u6301\u97f3\u4f17\u4e66\u5e03\u590d\u5bb9\u513f\u987b\u9645\u5546\u975e\u9a8c\u8fde\u65ad\u6df1\u96be\u8fd1\u77ff\u5343\u5468\u59d4\u7d20\u6280\u5907\u534a\u529e\u9752\u7701\u5217\u4e60\u54cd\u7ea6\u652f\u822c\u53f2\u611f\u52b3\u4fbf\u56e2\u5f80\u9178\u5386\u5e02\u514b\u4f55\u9664\u6d88\u6784\u5e9c\u79f0\u592a\u51c6\u7cbe\u503c\u53f7\u7387\u65cf\u7ef4\u5212\u9009\u6807\u5199\u5b58\u5019\u6bdb\u4eb2\u5feb\u6548\u65af\u9662\u67e5\u6c5f\u578b\u773c\u738b\u6309\u683c\u517b\u6613\u7f6e\u6d3e\u5c42\u7247\u59cb\u5374\u4e13\u72b6\u80b2\u5382\u4eac\u8bc6\u9002\u5c5e\u5706\u5305\u706b\u4f4f\u8c03\u6ee1\u53bf\u5c40\u7167\u53c2\u7ea2\u7ec6\u5f15\u542c\u8be5\u94c1\u4ef7\u4e25\u9996\u5e95\u6db2\u5b98\u5fb7\u8c03\u968f\u75c5\u82cf\u5931\u5c14\u6b7b\u8bb2\u914d\u5973\u9ec4\u63a8\u663e\u8c08\u7f6a\u795e\u827a\u5462\u5e2d\u542b\u4f01\u671b\u5bc6\u6279\u8425\u9879\u9632\u4e3e\u7403\u82f1\u6c27\u52bf\u544a\u674e\u53f0\u843d\u6728\u5e2e\u8f6e\u7834\u4e9a\u5e08\u56f4\u6ce8\u8fdc\u5b57\u6750\u6392\u4f9b\u6cb3\u6001\u5c01\u53e6\u65bd\u51cf\u6811\u6eb6\u600e\u6b62\u6848\u8a00\u58eb\u5747\u6b66\u56fa\u53f6\u9c7c\u6ce2\u89c6\u4ec5\u8d39\u7d27\u7231\u5de6\u7ae0\u65e9\u671d\u5bb3\u7eed\u8f7b\u670d\u8bd5\u98df\u5145\u5175\u6e90\u5224\u62a4\u53f8\u8db3\u67d0\u7ec3\u5dee\u81f4\u677f\u7530\u964d\u9ed1\u72af\u8d1f\u51fb\u8303\u7ee7\u5174\u4f3c\u4f59\u575a\u66f2\u8f93\u4fee\u7684\u6545\u57ce\u592b\u591f\u9001\u7b11\u8239\u5360\u53f3\u8d22\u5403\u5bcc\u6625\u804c\u89c9\u6c49\u753b\u529f\u5df4\u8ddf\u867d\u6742\u98de\u68c0\u5438\u52a9\u5347\u9633\u4e92\u521d\u521b\u6297\u8003\u6295\u574f\u7b56\u53e4\u5f84\u6362\u672a\u8dd1\u7559\u94a2\u66fe\u7aef\u8d23\u7ad9\u7b80\u8ff0\u94b1\u526f\u5c3d\u5e1d\u5c04\u8349\u51b2\u627f\u72ec\u4ee4\u9650\u963f\u5ba3\u73af\u53cc\u8bf7\u8d85\u5fae\u8ba9\u63a7\u5dde\u826f\u8f74\u627e\u5426\u7eaa\u76ca\u4f9d\u4f18\u9876\u7840\u8f7d\u5012\u623f\u7a81\u5750\u7c89\u654c\u7565\u5ba2\u8881\u51b7\u80dc\u7edd\u6790\u5757\u5242\u6d4b\u4e1d\u534f\u91cd\u8bc9\u5ff5\u9648\u4ecd\u7f57\u76d0\u53cb\u6d0b\u9519\u82e6\u591c\u5211\u79fb\u9891\u9010\u9760\u6df7\u6bcd\u77ed\u76ae\u7ec8\u805a\u6c7d\u6751\u4e91\u54ea\u65e2\u8ddd\u536b\u505c\u70c8\u592e\u5bdf\u70e7\u8fc5\u884c\u5883\u82e5\u5370\u6d32\u523b\u62ec\u6fc0\u5b54\u641e\u751a\u5ba4\u5f85\u6838\u6821\u6563\u4fb5\u5427\u7532\u6e38\u4e45\u83dc\u5473\u65e7\u6a21\u6e56\u8d27\u635f\u9884\u963b\u6beb\u666e\u7a33\u4e59\u5988\u690d\u606f\u6269\u94f6\u8bed\u6325\u9152\u5b88\u62ff\u5e8f\u7eb8\u533b\u7f3a\u96e8\u5417\u9488\u5218\u554a\u6025\u5531\u8bef\u8bad\u613f\u5ba1\u9644\u83b7\u8336\u9c9c\u7cae\u65a4\u5b69\u8131\u786b\u80a5\u5584\u9f99\u6f14\u7236\u6e10\u8840\u6b22\u68b0\u638c\u6b4c\u6c99\u8457\u521a\u653b\u8c13\u76fe\u8ba8\u665a\u7c92\u4e71\u71c3\u77db\u4e4e\u6740\u836f\u5b81\u9c81\u8d35\u949f\u7164\u8bfb\u73ed\u4f2f\u9999\u4ecb\u8feb\u53e5\u4e30\u57f9\u63e1\u5170\u62c5\u5f26\u86cb\u6c89\u5047\u7a7f\u6267\u7b54\u4e50\u8c01\u987a\u70df\u7f29\u5f81\u8138\u559c\u677e\u811a\u56f0\u5f02\u514d\u80cc\u661f\u798f\u4e70\u67d3\u4e95\u6982\u6162\u6015\u78c1\u500d\u7956\u7687\u4fc3\u9759\u8865\u8bc4\u7ffb\u8089\u8df5\u5c3c\u8863\u5bbd\u626c\u68c9\u5e0c\u4f24\u64cd\u5782\u79cb\u5b9c\u6c22\u5957\u7b14\u7763\u632f\u67b6\u4eae\u672b\u5baa\u5e86\u7f16\u725b\u89e6\u6620\u96f7\u9500\u8bd7\u5ea7\u5c45\u6293\u88c2\u80de\u547c\u5a18\u666f\u5a01\u7eff\u6676\u539a\u76df\u8861\u9e21\u5b59\u5ef6\u5371\u80f6\u8fd8\u5c4b\u4e61\u4e34\u9646\u987e\u6389\u5440\u706f\u5c81\u63aa\u675f\u8010\u5267\u7389\u8d75\u8df3\u54e5\u5b63\u8bfe\u51ef\u80e1\u989d\u6b3e\u7ecd\u5377\u9f50\u4f1f\u84b8\u6b96\u6c38\u5b97\u82d7\u5ddd\u5992\u5ca9\u5f31\u96f6\u6768\u594f\u6cbf\u9732\u6746\u63a2\u6ed1\u9547\u996d\u6d53\u822a\u6000\u8d76";
}
