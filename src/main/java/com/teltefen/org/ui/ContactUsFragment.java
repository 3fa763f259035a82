/*
 * Lets the user send a titled suggestion with an optional attached file. Tapping OK reads the
 * title and description, and the upload starts only when the network is available and both fields
 * are filled in. The attach button opens a file chooser activity; the chosen path is kept in
 * fileSelected and its file name is shown. FileUploadTask builds a multipart body through
 * getEntity from the strTitle, strDesc and fileSelected fields, posts it, reads the response as
 * text, and parses its flag and message to either clear the form or show an error.
 */
package com.teltefen.org.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltefen.org.BaseFragment;
import com.teltefen.org.R;
import com.teltefen.org.util.AppConstant;
import com.coruscate.filepicker.FileChooser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class ContactUsFragment extends BaseFragment implements View.OnClickListener {
	
	Button btnOk,btnAttachFile;
	EditText etTitile,etDesc;
	public static final String TAG = "Suggestion";
	private Activity activity;
	/**
	 * Null until a file is picked and set to an empty string after a successful send; getEntity
	 * treats both as no attachment.
	 */
	private String fileSelected;
	TextView txtFileName;
	/**
	 * Request code that onActivityResult matches to recognise the file chooser's reply.
	 */
	private static final int FILE_CHOOSER = 11;
	/**
	 * Set in sendSuggestion before the task starts and read by getEntity on the background thread.
	 */
	private String strTitle,strDesc;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// The layout is inflated through a PollsTheme wrapper, so its views take that theme
		// whatever the activity's theme is.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
                R.style.PollsTheme);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.contact_us, container, false);
		activity = getActivity();
		
		etTitile = (EditText)view.findViewById(R.id.etTitle);
		etDesc = (EditText)view.findViewById(R.id.etDesc);
		btnOk = (Button)view.findViewById(R.id.btnOk);
		btnAttachFile = (Button)view.findViewById(R.id.btnAttachFile);
		txtFileName = (TextView)view.findViewById(R.id.txtFileName);
		
		btnOk.setOnClickListener(this);
		btnAttachFile.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			sendSuggestion();
			break;
		case R.id.btnAttachFile:
			doOpen();
			break;

		default:
			break;
		}
	}
	
	private void sendSuggestion(){
		
		strTitle = etTitile.getText().toString();
		strDesc = etDesc.getText().toString();
		if (AppConstant.isNetworkAvailable(activity)){
			
			
			// The network is checked before the fields. If both fields are empty, the title alert
			// wins; with title "A" and an empty description, the description alert is shown.
			if (!strDesc.equals("")&&!strTitle.equals("")){

				FileUploadTask fileuploadtask = new ContactUsFragment.FileUploadTask();
				fileuploadtask.execute();
				
			}else if (strTitle.equals("")){
				
				AppConstant.singleButtonAlertDialog(activity, "Error!!!", "Fill Title");	
				
			}else if (strDesc.equals("")){
				
				AppConstant.singleButtonAlertDialog(activity, "Error!!!", "Write Discription");	
				
			}
			
		}else{
			
			AppConstant.singleButtonAlertDialog(activity, "Network Error!!!", "Please check your Internet Connection");
		}
		
	}
	
	private void doOpen() {
		
		// start the file chooser activity
		Intent intent = new Intent(getActivity(),FileChooser.class);
		
		// Sent under the extra key "filterFileExtension" to limit which files the chooser lists.
		ArrayList<String> extensionList = new ArrayList<String>();
		extensionList.add(".pdf");
		extensionList.add(".doc");
		extensionList.add(".doc");
		extensionList.add(".docx");
		extensionList.add(".jpeg");
		extensionList.add(".png");
		
		intent.putStringArrayListExtra("filterFileExtension", extensionList);
		startActivityForResult(intent, FILE_CHOOSER);
		
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or unrelated result is ignored, so any earlier selection is kept.
		if (requestCode == FILE_CHOOSER && resultCode == Activity.RESULT_OK) {
			fileSelected = data.getStringExtra("fileSelected");
			Toast.makeText(getActivity(), fileSelected, Toast.LENGTH_SHORT).show();
			File f = new File(fileSelected);
			// Only the last path segment is shown, so "/sdcard/docs/report.pdf" displays as
			// "report.pdf".
			txtFileName.setText(f.getName());
		}
	}
	
	class FileUploadTask extends AsyncTask<Void, Void, String> {

		InputStream is;
		ProgressDialog dialog;
		String sResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(activity,AlertDialog.THEME_HOLO_DARK);

			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... unsued) {
			try {
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				
				HttpPost httpPost = new HttpPost("http://server.example:1345/suggestion/add");

				httpPost.setEntity(getEntity());
				
				HttpResponse response = httpClient.execute(httpPost,
						localContext);

				try {

					is = response.getEntity().getContent();

					// The body is decoded as ISO-8859-1, and each line is appended with a trailing
					// newline.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);

					StringBuilder sb = new StringBuilder();

					String line = null;

					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();

					sResponse = sb.toString();

				} catch (Exception e) {
					// A read failure leaves sResponse null, which onPostExecute reports as a
					// failure to connect.
					Log.e("Buffer Error", "Error converting result "
							+ e.toString());
				}

				return sResponse;

			} catch (Exception e) {
				// Any failure in building or sending the request is logged, and the method then
				// returns null.
				Log.e("Do in back" + e.getClass().getName(), e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String sResponse) {
			
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (sResponse != null) {
				
				try {

					Log.d("Json",sResponse);
					
				
					JSONObject jObj = new JSONObject(sResponse);
					
					// A missing flag counts as failure and a missing message becomes an empty
					// string.
					boolean flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
					String message = jObj.has("message") ? jObj.getString("message") : "";
					// On success the fields and the attachment are cleared so that the next
					// suggestion starts empty.
					if (flag){
						
						AppConstant.showLongToast(ContactUsFragment.this.getActivity(), "Thank you for your suggestion.");
						etDesc.setText("");
						etTitile.setText("");
						fileSelected = "";
						txtFileName.setText("");
						
						
					}else if (message.equals("")){
						AppConstant.singleButtonAlertDialog(activity, "Error", "Something went wrong.\nPlease try again");	
					}else {
						AppConstant.singleButtonAlertDialog(activity, "Error", message);	
					}

				} catch (Exception e) {
					// A response that is not valid JSON gets the same alert as a response that
					// never arrived.
					AppConstant.singleButtonAlertDialog(activity, "Error", "Unable to connect Web Services.\nPlease try again.");	
					Log.e(e.getClass().getName(), e.getMessage(), e);
				}
			} else {
				AppConstant.singleButtonAlertDialog(activity, "Error", "Unable to connect Web Services.\nPlease try again.");
			}
		}

		public FileUploadTask() {
		}

	}
	
	private MultipartEntity getEntity() {
		
		MultipartEntity entity=null;

		try {
			 entity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);


		// Sends the same association value, 1, that the committee list request uses.
		StringBody  association = new StringBody("1");
			
			entity.addPart("title", new StringBody(strTitle));
			entity.addPart("desc", new StringBody(strDesc));
			entity.addPart("association", association);
			
			if (fileSelected != null && !fileSelected.equals("")){
				File attachedFile = new File(fileSelected);
				
				FileBody fileBody = new FileBody(attachedFile);

				entity.addPart("file", fileBody);
				
			}else {
				
				// Without an attachment the "file" part is still sent, holding the text "null", so
				// the field is always present.
				entity.addPart("file", new StringBody("null"));
			}
						
				
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the parts makes the method return null.
			entity = null;
		}

		return entity;
	}
	
	

}
