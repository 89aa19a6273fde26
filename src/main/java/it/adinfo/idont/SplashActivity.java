package it.adinfo.idont;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ws.DBManager;
import it.adinfo.idont.ws.DBManagerCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The splash waits for two things, the 2-second timer and the category and app download; whichever
 * finishes second calls checkPassword.
 */
public class SplashActivity extends FragmentActivity implements DialogInterface.OnCancelListener, DBManagerCallback {

	private String actualPassword;
	private EditText inputPassword;
	private AlertDialog loginDialog;
	private CountDownTimer splashTimer;
	
	private boolean loadComplete = false;
	private boolean timerComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		//mando una prima richiesta al servizio dei dati delle categorie
		DBManager dbManager = new DBManager();
		dbManager.getCategories(this);
		
		// Interval equals the total, so onTick does no useful work and only onFinish matters.
		splashTimer = new CountDownTimer(AppConfiguration.DETOX_SPLASH_TIME, AppConfiguration.DETOX_SPLASH_TIME) {
			
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				
				timerComplete = true;
				if(loadComplete){
					checkPassword();
				}
				
			}
		};
		
		splashTimer.start();
		
	}
	
	@Override
	public void onBackPressed() {
		// Cancelled so onFinish cannot open the main screen after the user has left.
		if(splashTimer != null){
			splashTimer.cancel();
		}
		super.onBackPressed();
	}
	
	//vado direttamente in home
	private void checkPassword(){
		
		goHome();
		
	}
	
	private void goHome(){
		// Finishing first keeps the splash out of the back stack; overridePendingTransition(0,0)
		// removes the switch animation.
		finish();
		
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(0,0);
	}
	
	private void requestLogin() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.login_title));
		
		// Set up the input
		inputPassword = new EditText(this);
		inputPassword.setTypeface(AppConfiguration.getAppHelveticaFont(this));
		inputPassword.setHint(getString(R.string.hint_password));
		
		//input di tipo password
		inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(inputPassword);
		
		// No listener here; the click is set in onShow instead, so a wrong password does not close
		// the dialog.
		builder.setPositiveButton(getString(R.string.login_ok), null);
		
		builder.setOnCancelListener(this);
		
		loginDialog = builder.create();
		
		loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				
				inputPassword.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputPassword, 0);
				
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
	
	private void verifyLogin() {
		
		String insertedPassword = inputPassword.getText().toString().trim();
		
		// An empty or blank entry is ignored and the dialog stays open.
		if(insertedPassword.length() != 0){
			
			if(!insertedPassword.equals(actualPassword)){
				Toast.makeText(this, getString(R.string.incorrect_login), Toast.LENGTH_LONG).show();
			} else {
				loginDialog.dismiss();
				goHome();
			}
			
		}
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the login closes the splash.
		finish();
	}


	@Override
	public void dbRequestFinish(String methodName, Object requestValue) {
		
		//le app sono finite
		if(methodName.equalsIgnoreCase("getapplications")){
			
			try {
				
				JSONArray apps = (JSONArray)requestValue;
				JSONObject appCategoryMap = new JSONObject();
				
				for(int i = 0; i < apps.length(); i++) {
				
					JSONObject app = apps.getJSONObject(i);
					// Builds a map from package to category; a repeated package keeps the last
					// category seen.
					appCategoryMap.put(app.getString("package"), app.getString("category"));
					
				}
				
				new PreferencesManager(this).setApplications(appCategoryMap.toString());
				
			} catch (JSONException e) {}
			
			// Set even when parsing fails, so a bad reply cannot stop the splash from moving on.
			loadComplete = true;
			if(timerComplete){
				checkPassword();
			}
			
		} else if(methodName.equalsIgnoreCase("getcategories")){ //le categorie sono arrivate
			//se tutto ok salvo le categorie
			new AsyncSaveCategoryIcons().execute((JSONArray)requestValue);
			new PreferencesManager(this).setCategories(((JSONArray)requestValue).toString());
			//mado la richiesta delle app
			DBManager dbManager = new DBManager();
			dbManager.getApplications(this);
		}
		
	}

	@Override
	public void dbRequestFail(String methodName, int error_code,
			String error_description) {
		// A failed request still counts as loaded, so the splash always proceeds.
		loadComplete = true;
		if(timerComplete){
			checkPassword();
		}
	}
	
	//qua salvo sul device le immagini delle categorie
	private class AsyncSaveCategoryIcons extends AsyncTask<JSONArray, Void, Void> {

		@Override
		protected Void doInBackground(JSONArray... params) {
			JSONArray catArray = params[0];
			// voglio prima cancellare tutte le vecchie immagini se esistono
			
			File rootDir = getFilesDir();
			if(rootDir.exists()){
				
				File imagesRootDir = new File(rootDir+"/"+AppConfiguration.CATEGORY_ICONS_DIR);
				
				if(imagesRootDir.exists()){
					
					// Old icons are removed first so icons of dropped categories do not stay on
					// the device.
					for (String filename : imagesRootDir.list()) {
						File f = new File(imagesRootDir+"/"+filename);
						f.delete();
					}
					
				}
				
			}
			
			//e carico le nuove img
			for(int i=0; i<catArray.length(); i++){
				loadImage(catArray.optJSONObject(i));
			}
			
			return null;
		}
		
		private void loadImage(JSONObject cat){
			String imageUrl = cat.optString("icon");
			
			if(imageUrl != null){
			
				InputStream input = null;
				OutputStream output = null;
				
				File rootDir = getFilesDir();
				
				File imagesRootDir = new File(rootDir+"/"+AppConfiguration.CATEGORY_ICONS_DIR);
				imagesRootDir.mkdirs();
				
				try {
					
					// The file name comes from the category id, e.g. id 3 gives "3_icon.png".
					File outputFile = new File(imagesRootDir+"/"+cat.optString("id")+"_icon.png");
					// Skips ids whose path resolves outside the icon folder, such as ones
					// containing "..".
					if(!isInsideDir(imagesRootDir, outputFile)){
						return;
					}
					
					URL url = new URL(imageUrl);
					
					URLConnection conection = url.openConnection();
					// Bounds only the connection phase, at 5 seconds.
					conection.setConnectTimeout(5000);
					conection.connect();
					
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(outputFile);
					
					byte data[] = new byte[1024];
					int count;
		            while ((count = input.read(data)) != -1) {
		                output.write(data, 0, count);
		            }
		            
					output.flush();
					
				} catch (Exception e){
				} finally {
					// Closed on every path, a failed download included.
					try { if(output != null) output.close(); } catch (Exception e){}
					try { if(input != null) input.close(); } catch (Exception e){}
				}
			}
			
		}
		
		private boolean isInsideDir(File dir, File file) throws java.io.IOException {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The separator is appended so a sibling folder sharing the prefix, like
			// "category_icons2", does not pass.
			return filePath.startsWith(dirPath + File.separator);
		}
	}

}
