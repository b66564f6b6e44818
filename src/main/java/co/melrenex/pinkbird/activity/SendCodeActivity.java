/*
 * Screen where the user enters an emailed verification code to finish either a sign-in or a
 * sign-up with AWSMobileClient. Callers launch it through start or its two helpers, which put the
 * email and a request code in the intent and use startActivityForResult. onCreate reads both back,
 * and the request code decides which confirm call the done button makes. Each service call shows
 * the loading dialog, and its callback switches to the UI thread to dismiss it and react. A
 * confirmed code sets RESULT_OK and finishes, which is how the caller learns of success.
 */
package co.melrenex.pinkbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.constants.MessageDialogFragment;
import app.constants.RotatingLoadingDialog;
import app.util.UiHelper;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ClearableEditText;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;

public class SendCodeActivity extends BaseActivity {

	@BindView(R.id.tv_email_send_to)
	TextView tvEmailSendTo;

	@BindView(R.id.tv_resend)
	TextView tvResend;

	@BindView(R.id.tv_done)
	TextView tvDone;

	@BindView(R.id.et_code)
	ClearableEditText etCode;

	/**
	 * Set from the intent in onCreate and used by the confirm-sign-up call, the resend call and
	 * the header text.
	 */
	private String email;
	/**
	 * The same value is passed to startActivityForResult, so the caller gets it back in
	 * onActivityResult.
	 */
	private int requestCode;

	private RotatingLoadingDialog progressDialog;

	@OnClick({R.id.tv_resend, R.id.tv_done})
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_resend:
				resendCode();
				break;

			case R.id.tv_done:
				// Catches an empty field before any request; whitespace-only input still goes
				// through because only length is checked.
				if(TextUtils.isEmpty(etCode.getText())) {
					UiHelper.showToast(getString(R.string.enter_code), false);
				} else {
					confirmCode(etCode.getText().toString());
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		email = getIntent().getStringExtra("key_email");
		// Without the extra, 201 is used, so the screen takes the sign-up path.
		requestCode = getIntent().getIntExtra("key_request_code", 201);
		tvEmailSendTo.setText(getString(R.string.email_sent_to) + " " + email);
	}

	private void dismissProgressDialog() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		dismissProgressDialog();
		progressDialog = new RotatingLoadingDialog(SendCodeActivity.this);
		progressDialog.show();
	}

	/**
	 * The requestCode serves both as the intent extra and as the activity request code; for
	 * example, startForSignIn passes 200 for both.
	 */
	public static void start(Activity activity, String email, int requestCode) {
		final Intent intent = new Intent(activity, SendCodeActivity.class);
		intent.putExtra("key_email", email);
		intent.putExtra("key_request_code", requestCode);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startForSignIn(Activity activity, String email) {
		start(activity, email, 200);
	}

	public static void startForSignUp(Activity activity, String email) {
		start(activity, email, 201);
	}

	// 200 confirms a sign-in, any other request code a sign-up
	private void confirmCode(String code) {
		if(requestCode == 200) {
			confirmSignInCode(code);
		} else {
			confirmSignUpCode(code);
		}
	}

	public void confirmSignInCode(String code) {
		showProgressDialog();
		AWSMobileClient.getInstance().confirmSignIn(code, new Callback<SignInResult>() {
			@Override
			public void onResult(final SignInResult result) {
				Log.d("AccountBindManager::", "Sign-in callback state: " + result.getSignInState());
				SendCodeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Only DONE ends the screen with RESULT_OK; SMS_MFA, NEW_PASSWORD_REQUIRED
						// and any other state just show a toast, and the user stays here.
						switch (result.getSignInState()) {
							case DONE:
								setResult(RESULT_OK);
								finish();
								break;
							case SMS_MFA:
								UiHelper.showToast("Please confirm sign-in with SMS.", false);
								break;
							case NEW_PASSWORD_REQUIRED:
								UiHelper.showToast("Please confirm sign-in with new password.", false);
								break;
							default:
								UiHelper.showToast("Unsupported sign-in confirmation: " + result.getSignInState(), false);
								break;
						}
					}
				});
			}

			@Override
			public void onError(final Exception e) {
				Log.e("AccountBindManager::", "Sign-in error", e);
				SendCodeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Only a wrong code gets a message; any other error just closes the
						// dialog.
						if(e instanceof CodeMismatchException)  {
							UiHelper.showToast(getString(R.string.wrong_verification_code), false);
						}
					}
				});
			}
		});
	}

	public void confirmSignUpCode(String code) {
		showProgressDialog();
		// Unlike confirmSignIn, this call takes the email as the username along with the code.
		AWSMobileClient.getInstance().confirmSignUp(email, code, new Callback<SignUpResult>() {
			@Override
			public void onResult(final SignUpResult result) {
				Log.d("AccountBindManager::", "Sign-up callback state: " + result.getConfirmationState());
				SendCodeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// false means the account is still unconfirmed, and the toast shows the
						// destination from the code delivery details.
						if (!result.getConfirmationState()) {
							final UserCodeDeliveryDetails details = result.getUserCodeDeliveryDetails();
							UiHelper.showToast("Confirm sign-up with: " + details.getDestination(), false);
						} else {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}

			@Override
			public void onError(final Exception e) {
				Log.e("AccountBindManager::", "Confirm sign-up error", e);
				SendCodeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if(e instanceof CodeMismatchException)  {
							UiHelper.showToast(getString(R.string.wrong_verification_code), false);
						}
					}
				});
			}
		});
	}

	public void resendCode() {
		showProgressDialog();
		// Uses the sign-up resend call whatever the requestCode is; success opens a message dialog
		// instead of a toast.
		AWSMobileClient.getInstance().resendSignUp(email, new Callback<SignUpResult>() {
			@Override
			public void onResult(final SignUpResult result) {
				Log.i("AccountBindManager::", "A verification code has been sent via " +
						result.getUserCodeDeliveryDetails().getDeliveryMedium() +
						" at " +
						result.getUserCodeDeliveryDetails().getDestination());
				SendCodeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						new MessageDialogFragment()
								.setMessage(getString(R.string.verification_code_sent))
								.show(getSupportFragmentManager(), "send_sms_to_email");
					}
				});
			}

			// Failures are only logged and close the loading dialog; the user sees no message.
			@Override
			public void onError(final Exception e) {
				Log.e("AccountBindManager::", e.getMessage(), e);
				SendCodeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}
		});
	}

	@Override
	protected CharSequence getDefaultTitle() {
		return getString(R.string.verification_code);
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_send_code;
	}

}
