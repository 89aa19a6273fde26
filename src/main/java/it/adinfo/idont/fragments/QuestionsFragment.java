/*
 * Runs a questionnaire. If a password is stored, the user must enter it first. The questions are
 * then fetched through DBManager and shown one at a time with fade animations, and each chosen
 * answer index is recorded on its Question. After the last answer, installed apps are loaded and
 * both answers and apps are sent to the server. Control moves through callbacks: dbRequestFinish
 * receives the questions or the send result, onAnimationEnd swaps content between fade-out and
 * fade-in, and onAppsLoaded triggers the send. actualQuestionIndex and canAnswer are shared
 * between navigation, animation and click handling.
 */
package it.adinfo.idont.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ui.utils.AsyncLoadInstalledApps;
import it.adinfo.idont.ui.utils.DialogManager;
import it.adinfo.idont.ws.DBManager;
import it.adinfo.idont.ws.DBManagerCallback;
import it.adinfo.idont.ws.messages.MessageCreator;
import it.adinfo.idont.ws.models.Question;
import it.adinfo.idont.ws.models.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Class that manage questions. 
 */
public class QuestionsFragment extends ParentFragment implements DBManagerCallback, View.OnClickListener, Animation.AnimationListener, AsyncLoadInstalledApps.AppsLoaderCallback, DialogInterface.OnCancelListener {
	
	private TextView questionTitle;
	private TextView questionText;
	private TextView questionIcon;
	private LinearLayout fragmentContainer;
	private LinearLayout responsesContainer;
	private LinearLayout prevQuestionButton;
	private EditText inputPassword;
	
	private LinearLayout.LayoutParams responseParams;
	
	private ArrayList<Question> questions;
	
	private AlertDialog loginDialog;
	
	private AlphaAnimation hideQuestionAnimation;
	private AlphaAnimation showQuestionAnimation;
	private DialogManager dialogManager;
	
	private String actualPassword;
	
	/**
	 * Index into questions of the question shown, or about to be shown. It is changed before the
	 * fade-out starts, so showQuestion reads the new value when the fade-out ends.
	 */
	private int actualQuestionIndex = 0;
	private Question actualQuestion = null;
	
	/**
	 * Gates response clicks. It is set false whenever navigation starts and true only when
	 * showQuestionAnimation ends, so taps during a transition or before the first question appears
	 * are ignored.
	 */
	private boolean canAnswer = false;
	
	/**
	 * Labels responses by position, so showQuestion can label at most 21 responses per question.
	 */
	private String[] alphabet = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "Z" };
	
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_questions, container, false);
		
		questionTitle = (TextView) view.findViewById(R.id.question_title);
		questionText = (TextView) view.findViewById(R.id.question_text);
		questionIcon = (TextView) view.findViewById(R.id.question_icon);
		questionIcon.setVisibility(View.GONE);
		prevQuestionButton = (LinearLayout) view.findViewById(R.id.prev_question_button);
		prevQuestionButton.setOnClickListener(this);
		prevQuestionButton.setVisibility(View.GONE);
		
		TextView prevLabel = (TextView) view.findViewById(R.id.prev_question_label);
		prevLabel.setTypeface(AppConfiguration.getAppUbuntuMediumFont(getActivity()));
		
		questionTitle.setTypeface(AppConfiguration.getAppUbuntuBoldFont(getActivity()));
		questionText.setTypeface(AppConfiguration.getAppUbuntuRegularFont(getActivity()));
		questionIcon.setTypeface(AppConfiguration.getAppUbuntuBoldFont(getActivity()));
		
		fragmentContainer = (LinearLayout) view.findViewById(R.id.fragment_container);
		responsesContainer = (LinearLayout) view.findViewById(R.id.responses_container);
		
		dialogManager = new DialogManager(getActivity());
		
		responseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This bottom margin of 15 is reset to 1 in showQuestion before any row is added with
		// these params.
		responseParams.setMargins(0, 0, 0, 15);
		
		// An 800 ms fade-out; fillAfter keeps the container transparent until the fade-in replaces
		// it. With this as listener, its end drives showQuestion.
		hideQuestionAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideQuestionAnimation.setDuration(800);
        hideQuestionAnimation.setFillAfter(true);
        hideQuestionAnimation.setAnimationListener(this);
        
        showQuestionAnimation = new AlphaAnimation(0.0f, 1.0f);
        showQuestionAnimation.setDuration(800);
        showQuestionAnimation.setFillAfter(true);
        showQuestionAnimation.setAnimationListener(this);
        
        AlphaAnimation initAnimation = new AlphaAnimation(1.0F, 0.0f);
        fragmentContainer.startAnimation(initAnimation);
		
		// Either prompts for the password or fetches the questions straight away.
		init();
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Initialize the fragment; if a password exists, request it from the user
	 */
	private void init() {
		
		actualPassword = new PreferencesManager(getActivity()).getPassword();
		// A null password means none was set, so the login step is skipped.
		if(actualPassword == null) {
			initializeQuestions();
		} else {
			requestLogin();
		}

	}
	
	/**
	 * Do a request to server in order to get questions
	 */
	private void initializeQuestions() {
		// The loading dialog stays up until dbRequestFinish or dbRequestFail hides it.
		dialogManager.showLoadingDialog(R.string.loading_text);
		DBManager dbManager = new DBManager();
		// This fragment is passed as the callback; dbRequestFinish handles the result under the
		// name getQuestions.
		dbManager.getQuestions(this);
	}
	
	/**
	 * Request login, only if there is a password
	 */
	private void requestLogin() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.login_title));
		
		inputPassword = new EditText(getActivity());
		inputPassword.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
		inputPassword.setHint(getString(R.string.hint_password));
		inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(inputPassword);
		
		// The listener is left null here because getButton returns the button only once the dialog
		// is shown; onShow attaches the real one.
		builder.setPositiveButton(getString(R.string.login_ok), null);
		// Cancelling the login dialog leaves the questionnaire for ProfileFragment through
		// onCancel.
		builder.setOnCancelListener(this);
		
		loginDialog = builder.create();
		loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				inputPassword.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputPassword, 0);
				
				// Own click listener so the dialog stays open on a wrong password
				Button b = loginDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						verifyLogin();
					}
					
				});
				
			}
			
		});
		loginDialog.show();
	} 
	
	/**
	 * Verify if the password is correct
	 */
	private void verifyLogin() {
		
		// Input is trimmed, and empty input returns silently, leaving the dialog open with no
		// message.
		String insertedPassword = inputPassword.getText().toString().trim();
		if(insertedPassword.length() == 0) {
			return;
		}
		
		// Plain string comparison with the stored password. A mismatch only shows a toast, so the
		// user can retry.
		if(!insertedPassword.equals(actualPassword)) {
			Toast.makeText(getActivity(), getString(R.string.incorrect_login), Toast.LENGTH_LONG).show();
		} else {
			loginDialog.dismiss();
			initializeQuestions();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		FragmentSelector.getInstance().loadFragment(new ProfileFragment());
	}
	
	/**
	 * Display next question
	 */
	private void showNextQuestion() {
		// Blocks further answers until the next fade-in ends.
		canAnswer = false;
		
		// On the last question, the app list is loaded instead of advancing; onAppsLoaded then
		// sends everything. The loading dialog stays until the send completes or fails.
		if(actualQuestionIndex == questions.size() - 1) {
			dialogManager.showLoadingDialog(R.string.sending_questions);
			AsyncLoadInstalledApps appsLoader = new AsyncLoadInstalledApps(this, getActivity());
			appsLoader.execute();
		} else {
			// The index moves before the fade-out, and onAnimationEnd later calls showQuestion,
			// which reads this new index.
			actualQuestionIndex++;
			
			if(actualQuestionIndex > 0) {
				prevQuestionButton.setVisibility(View.VISIBLE);
			} else {
				prevQuestionButton.setVisibility(View.INVISIBLE);
			}
			
			hideQuestionWithAnimation();
		}
	}
	
	/**
	 * Display previous question
	 */
	private void showPrevQuestion() {
		
		// The first question has no predecessor, so nothing changes and canAnswer keeps its value.
		if(actualQuestionIndex == 0) return;
		canAnswer = false;
		
		actualQuestionIndex--;
		
		// INVISIBLE keeps the button's space on the first question; for example, going back from
		// index 1 to 0 hides it.
		if(actualQuestionIndex > 0) {
			prevQuestionButton.setVisibility(View.VISIBLE);
		} else {
			prevQuestionButton.setVisibility(View.INVISIBLE);
		}
		
		hideQuestionWithAnimation();
		
	}
	
	private void showQuestion() {
		
		// Rebuilds the whole question view for actualQuestionIndex.
		actualQuestion = questions.get(actualQuestionIndex);
		questionTitle.setText(actualQuestion.title.toUpperCase(Locale.getDefault()));
		questionText.setText(actualQuestion.text);
		// Number shown to the user is 1-based: index 0 displays "1".
		questionIcon.setText(""+(actualQuestionIndex + 1));
		// Clears the rows of the previous question before adding the new ones.
		responsesContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i = 0; i < actualQuestion.responses.size(); i++) {
			
			String response = actualQuestion.responses.get(i);
			LinearLayout respView = (LinearLayout) inflater.inflate(R.layout.view_response, null);
			
			TextView respText = (TextView) respView.findViewById(R.id.response_text);
			respText.setTypeface(AppConfiguration.getAppUbuntuBoldFont(getActivity()));
			respText.setText(response.toUpperCase(Locale.getDefault()));
			
			TextView respIndex = (TextView) respView.findViewById(R.id.response_index);
			// The position is stored as text in the row so onClick can parse it back; the third
			// response stores "2".
			respIndex.setText(""+i);
			
			TextView letterText = (TextView) respView.findViewById(R.id.response_letter);
			letterText.setTypeface(AppConfiguration.getAppUbuntuRegularFont(getActivity()));
			// Letter by position: i = 9 gives "L", because the array has no J or K.
			letterText.setText(alphabet[i]);
			
			respView.setOnClickListener(this);
			
			// The same params object is shared by every row, each with a bottom margin of 1.
			responseParams.setMargins(0, 0, 0, 1);
			responsesContainer.addView(respView, responseParams);
		}
		
		// Answers are re-enabled only when this fade-in ends.
		showQuestionWithAnimation();
	}
	
	private void hideQuestionWithAnimation() {
		fragmentContainer.startAnimation(hideQuestionAnimation);
	}
	
	private void showQuestionWithAnimation() {
		fragmentContainer.startAnimation(showQuestionAnimation);
	}
	
	@Override
	public void dbRequestFinish(String methodName, Object requestValue) {
		
		// The method name is matched case-insensitively.
		if(methodName.equalsIgnoreCase("getQuestions")) {
			questions = (ArrayList<Question>) requestValue;
			// The question number appears only once questions exist.
			questionIcon.setVisibility(View.VISIBLE);
			// The first question fades in directly, with no preceding fade-out.
			showQuestion();
		} else if(methodName.equalsIgnoreCase("addApplications")) {
			// The Response is saved and the questionnaire marked as saved before switching,
			// because QuestionsResponseFragment reads the Response from preferences.
			Response resp = (Response) requestValue;
			PreferencesManager prefsManager = new PreferencesManager(getActivity());
			prefsManager.saveResponse(resp);
			prefsManager.setSavedQuestionario();
			
			goResponseFromServer();
		}

		// Runs for both branches, including after the fragment switch.
		dialogManager.hideLoadingDialog();
	}
	
	@Override
	public void dbRequestFail(String methodName, int error_code, String error_description) {
		
		// Every failure, whatever the method or code, gets the same connection-error dialog.
		dialogManager.hideLoadingDialog();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(R.string.error_connection);
		builder.setPositiveButton("Ok", null);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		
		// Any other clicked view is a response row.
		if(v == prevQuestionButton) {
			showPrevQuestion();
		} else {
			
			// Ignored until the current question has fully faded in.
			if(!canAnswer) return;
			
			TextView respIndex = (TextView) v.findViewById(R.id.response_index);
			int response_index = Integer.parseInt(respIndex.getText().toString());
			
			// Greys the chosen row while the transition runs.
			v.setBackgroundColor(0xFF888888);
			// The answer is kept on the Question itself; MessageCreator later builds the outgoing
			// message from the questions list.
			actualQuestion.responseIndex = response_index;
			showNextQuestion();
		}
	}
	
	/**
	 * Change the current fragment to the one showing the server's response
	 */
	private void goResponseFromServer() {
		FragmentSelector.getInstance().loadFragment(new QuestionsResponseFragment());
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Fade-out end loads the new content, which then fades in; fade-in end enables answering.
		if(animation == hideQuestionAnimation) {
			showQuestion();
		} else if(animation == showQuestionAnimation) {
			canAnswer = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAppsLoaded(ArrayList<ApplicationInfo> apps, HashMap<String, Integer> appsSeconds) {
		// This fragment is the callback, so the outcome arrives through dbRequestFinish or
		// dbRequestFail.
		DBManager dbManager = new DBManager();
		
		// Send answers and apps
		dbManager.sendResponses(this, MessageCreator.buildMessageForResponseToQuestions(questions), MessageCreator.buildMessageWithApps(getActivity(), apps));
	}
}
