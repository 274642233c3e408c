/*
 * Shows a complaint-or-suggestion form whose choice lists come from the server, and sends the
 * user's entry back as a query string. On view creation, AllComplaintSuggestions fetches three
 * JSON tables and fills the model lists and their parallel name lists, each headed by a "Select"
 * row with id 0. It sets only the first spinner's adapter. The selection listeners then reveal the
 * matching fields and attach adapters to the dependent spinners, so a spinner position indexes
 * straight into its model list. The submit handler validates the visible fields, builds the URL
 * and hands it to PostSuggestion. Both tasks go through the static GET and report through
 * showAlert, whose OK button pops the fragment back stack.
 */
package com.apps.dtidc.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.dtidc.Model.ComplaintForModel;
import com.apps.dtidc.Model.OptionModel;
import com.apps.dtidc.Model.ServiceTypeModel;
import com.apps.dtidc.R;
import com.apps.dtidc.Utility.UrlAPI;
import com.apps.dtidc.Utility.UtilityDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps view references and lists as fields because the listeners and the AsyncTask inner classes
 * created in onCreateView read them after it returns.
 */
public class MyFeedBackForm extends Fragment {
    private EditText shop_no_edittext,edtxt_mobileno,edtxt_feedback;
    private TextView complaint_text;
    private RelativeLayout select_your_option_container,complaint_for_spinner_container;
    private LinearLayout option_container,complaint_for_container,services_container,shop_no_container;
    private Spinner select_your_option_spinner,complaint_for_spinenr,select_service_spinner;
    private Button btn_submit;
    /**
     * Server rows after a load, each list headed by a placeholder with id 0, so a spinner position
     * is also the index of the chosen row and its id.
     */
    private ArrayList<OptionModel> mOptionModelList;
    private ArrayList<ComplaintForModel> mComplaintForModel;
    private ArrayList<ServiceTypeModel> mServiceTypeModel;

    /**
     * Display texts copied from the model lists in the same order, so spinner item i shows the
     * name of model i.
     */
    private ArrayList<String> mOptionNamesList;
    private ArrayList<String> mComplaintNamesList;
    private ArrayList<String> mServiceNamesList;
    /**
     * Recreated each time the user picks the branch that needs them, so the dependent spinners
     * stay empty until then.
     */
    private ArrayAdapter<String> complaintForAdapter,serviceTypeAdapter;
    /**
     * Gives the connection check and the single-button alerts that validation shows.
     */
    UtilityDialog utilityDialog;
     /**
      * Binds the views, creates the lists, starts the load and wires the listeners. The lists are
      * created before the task starts because onPostExecute clears and fills these same instances.
      */
     @Nullable
    @Override
    public View  onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
         View  convertView = inflater.inflate(R.layout.my_feedback_form_layoyut,container, false);

         shop_no_edittext = (EditText)convertView.findViewById(R.id.shop_no_edittext);
         edtxt_mobileno = (EditText)convertView.findViewById(R.id.edtxt_mobileno);
         edtxt_feedback = (EditText)convertView.findViewById(R.id.edtxt_feedback);
         complaint_text = (TextView)convertView.findViewById(R.id.complaint_text);

         utilityDialog = new UtilityDialog(getActivity());
         btn_submit = (Button)convertView.findViewById(R.id.btn_submit);

         shop_no_container = (LinearLayout)convertView.findViewById(R.id.shop_no_container);
         option_container = (LinearLayout)convertView.findViewById(R.id.option_container);
         complaint_for_container = (LinearLayout)convertView.findViewById(R.id.complaint_for_container);
         services_container = (LinearLayout)convertView.findViewById(R.id.services_container);

         select_your_option_spinner = (Spinner)convertView.findViewById(R.id.select_your_option_spinner);
         complaint_for_spinenr = (Spinner)convertView.findViewById(R.id.complaint_for_spinenr);
         select_service_spinner = (Spinner)convertView.findViewById(R.id.select_service_spinner);

         mOptionModelList = new ArrayList<>();
         mComplaintForModel = new ArrayList<>();
         mServiceTypeModel = new ArrayList<>();

        mOptionNamesList = new ArrayList<>();
        mComplaintNamesList = new ArrayList<>();
        mServiceNamesList = new ArrayList<>();

         // Without a connection the lists stay empty and the alert's OK pops the back stack
         // instead of offering the form.
         if (utilityDialog.checkConnection())
         {
             new AllComplaintSuggestions().execute();
         }
         else{
             showAlert(getResources().getString(R.string.internet_connectivity));
         }

         select_your_option_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 // Position 0 is the placeholder and changes nothing. Position 1, the first row of
                 // table1, opens the complaint fields, and position 2 the suggestion layout.
                 if(position == 1)
                 {
                     // Built from mComplaintNamesList, which onPostExecute filled before the
                     // option spinner had any items to select.
                     complaintForAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, mComplaintNamesList);
                     complaint_for_spinenr.setAdapter(complaintForAdapter);
                     complaint_for_container.setVisibility(View.VISIBLE);
                     complaint_text.setText("Complaint *");
                 }
                 else if(position == 2)
                 {
                        // Hides every complaint-only field, including ones a previous complaint
                        // choice revealed; the complaint-for spinner keeps its last selection,
                        // which the suggestion path in the submit handler ignores.
                        complaint_for_container.setVisibility(View.GONE);
                        services_container.setVisibility(View.GONE);
                        shop_no_container.setVisibility(View.GONE);
                        complaint_text.setText("Suggestion *");
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {

             }
         });


         complaint_for_spinenr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                 // Position 1 asks for a shop number and position 2 for a service type; position
                 // 0, the placeholder, leaves visibility as it was.
                 if(position  == 1 )
                 {
                        services_container.setVisibility(View.GONE);
                        shop_no_container.setVisibility(View.VISIBLE);
                 }
                 else if(position  == 2 )
                 {
                     services_container.setVisibility(View.VISIBLE);
                     shop_no_container.setVisibility(View.GONE);
                     // The service adapter is attached only when this branch is chosen, so until
                     // then the service spinner has no selection.
                     serviceTypeAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, mServiceNamesList);
                     select_service_spinner.setAdapter(serviceTypeAdapter);
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {


             }
         });

         // Checks run top-down and stop at the first failure, showing one alert. A request is sent
         // only when every check in the chosen branch passes.
         btn_submit.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // This matches the text of the placeholder row added in onPostExecute, so an
                 // option from the server named "Select" in any letter case would be treated as no
                 // choice. Before the options load there is no item at all, which is no choice too.
                 if(select_your_option_spinner.getSelectedItem() == null || select_your_option_spinner.getSelectedItem().toString().equalsIgnoreCase("Select"))
                 {
                     utilityDialog.getAlertDialogSingleButton(getResources().getString(R.string.select_your_option_val));
                 }

                 else if(select_your_option_spinner.getSelectedItemPosition() == 1)
                 {
                     // Position 0 is the placeholder row; positions above 2 match no branch, so
                     // they show no alert and send nothing.
                     if(complaint_for_spinenr.getSelectedItemPosition() == 0)
                     {
                         utilityDialog.getAlertDialogSingleButton(getResources().getString(R.string.select_complaint_for));
                     }
                     else if(complaint_for_spinenr.getSelectedItemPosition() == 1)
                     {
                         // Shop-number branch: shop, mobile and complaint text are each required,
                         // checked in that order after trimming, so whitespace-only input counts
                         // as empty.
                         if(shop_no_edittext.getText().toString().trim().length() == 0)
                         {
                             utilityDialog.getAlertDialogSingleButton("Please enter shop number");
                         }
                         else  if(edtxt_mobileno.getText().toString().trim().length() == 0)
                         {
                             utilityDialog.getAlertDialogSingleButton("Please enter mobile number");
                         }
                         else  if(edtxt_mobileno.getText().toString().trim().length() < 10)
                         {
                             // Only the length is checked: a trimmed text of 10 or more characters
                             // passes whatever it holds, so "98765" fails here while any
                             // 12-character text passes.
                             utilityDialog.getAlertDialogSingleButton("Please enter valid mobile number");
                         }
                         else if(edtxt_feedback.getText().toString().trim().length() == 0)
                         {
                             utilityDialog.getAlertDialogSingleButton("Please enter your complaint");
                         }
                         else {
                             // The query carries ids, not display texts, taken from the model at
                             // each spinner's position. User text is URL-encoded, so shop "A 12"
                             // is sent as "A+12". ServiceType is sent as 0 because no service
                             // applies in this branch.
                             String urlstr = UrlAPI.CompalintSuggestionsAPI+"?UserSelection="+mOptionModelList.get(select_your_option_spinner.getSelectedItemPosition()).getId()+"&ComplaintFor="
                                     +mComplaintForModel.get(complaint_for_spinenr.getSelectedItemPosition()).getId()+"&ServiceType="+0+"&ShopNumber="+encode(shop_no_edittext.getText().toString().trim())+"&Suggestion="+encode(edtxt_feedback.getText().toString().trim())+"&Mobile="+encode(edtxt_mobileno.getText().toString().trim());
                             // The connection is checked again here, because it can change after
                             // the lists have loaded.
                             if (utilityDialog.checkConnection())
                             {
                                 new PostSuggestion(urlstr).execute();
                             }
                             else{
                                 showAlert(getResources().getString(R.string.internet_connectivity));
                             }

                         }
                     }
                     else if(complaint_for_spinenr.getSelectedItemPosition() == 2)
                     {
                         // Service branch: no shop number is asked for, and position 0 of the
                         // service spinner is its placeholder.
                         if(select_service_spinner.getSelectedItemPosition() == 0)
                         {
                             utilityDialog.getAlertDialogSingleButton("Please select your service");
                         }
                         else if(edtxt_mobileno.getText().toString().trim().length() == 0)
                         {
                             utilityDialog.getAlertDialogSingleButton("Please enter your mobile number");
                         }
                         else if(edtxt_mobileno.getText().toString().trim().length() < 10)
                         {
                             utilityDialog.getAlertDialogSingleButton("Please enter valid mobile number");
                         }
                         else if(edtxt_feedback.getText().toString().trim().length() == 0)
                         {
                             utilityDialog.getAlertDialogSingleButton("Please enter your complaint");
                         }
                         else {
                             // The service id comes from mServiceTypeModel at the service
                             // spinner's position. Concatenating the null literal puts the text
                             // null into ShopNumber.
                             String urlstr = UrlAPI.CompalintSuggestionsAPI+"?UserSelection="+mOptionModelList.get(select_your_option_spinner.getSelectedItemPosition()).getId()+"&ComplaintFor="
                                     +mComplaintForModel.get(complaint_for_spinenr.getSelectedItemPosition()).getId()+"&ServiceType="+mServiceTypeModel.get(select_service_spinner.getSelectedItemPosition()).getId()+"&ShopNumber="+null
                                     +"&Suggestion="+encode(edtxt_feedback.getText().toString().trim())+"&Mobile="+encode(edtxt_mobileno.getText().toString().trim());
                             if (utilityDialog.checkConnection())
                             {
                                 new PostSuggestion(urlstr).execute();
                             }
                             else{
                                 showAlert(getResources().getString(R.string.internet_connectivity));
                             }
                         }
                     }
                 }
                 else
                 {
                     // Reached for any option past position 1: only the mobile and suggestion text
                     // are checked, and the complaint fields are not read even if still set.
                     if(edtxt_mobileno.getText().toString().trim().length() == 0)
                     {
                         utilityDialog.getAlertDialogSingleButton("Please enter your mobile number");
                     }
                     else if(edtxt_mobileno.getText().toString().trim().length() < 10)
                     {
                         utilityDialog.getAlertDialogSingleButton("Please enter valid mobile number");
                     }
                     else if(edtxt_feedback.getText().toString().trim().length() == 0)
                     {
                         utilityDialog.getAlertDialogSingleButton("Please enter your suggestion");
                     }
                     else{
                         // ComplaintFor and ServiceType are fixed at 0, the same id the
                         // placeholder rows carry.
                         String urlstr = UrlAPI.CompalintSuggestionsAPI+"?UserSelection="+mOptionModelList.get(select_your_option_spinner.getSelectedItemPosition()).getId()+"&ComplaintFor="
                                 +0+"&ServiceType="+0+"&ShopNumber="+null
                                 +"&Suggestion="+encode(edtxt_feedback.getText().toString().trim())+"&Mobile="+encode(edtxt_mobileno.getText().toString().trim());
                         if (utilityDialog.checkConnection())
                         {
                             new PostSuggestion(urlstr).execute();
                         }
                         else{
                             showAlert(getResources().getString(R.string.internet_connectivity));
                         }

                     }
                 }

             }
         });





        return convertView;
    }

    // Encodes a user-entered value for use as a query parameter
    private static String encode(String value) {
        // UTF-8 form encoding turns a space into + and reserved characters into percent escapes,
        // so "a b&c" becomes "a+b%26c" and a typed & stays inside its own parameter. If the
        // charset is refused, the raw text is returned.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Loads the three choice tables. The body is fetched off the main thread and parsed on it in
     * onPostExecute.
     */
    class AllComplaintSuggestions extends AsyncTask<String,String,String>
    {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            // A null result means GET failed; the JSONObject constructor then throws, and the
            // catch in onPostExecute shows the server error.
            return GET(UrlAPI.COMPLAINT_SUGGESTION);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from the hosting activity, so the task has to start while the fragment is
            // attached, as it is during onCreateView.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait....");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cancelled before the isAdded check, so the dialog closes even when the fragment has
            // already left.
            progressDialog.cancel();
            // The user may have left the form while the request ran.
            if (!isAdded()) {
                return;
            }

            // All six lists are cleared and the placeholders re-added first, so running the load
            // again replaces the choices instead of appending to them.
            mOptionModelList.clear();
            mServiceTypeModel.clear();
            mComplaintForModel.clear();
            mOptionNamesList.clear();
            mComplaintNamesList.clear();
            mServiceNamesList.clear();
            // Each placeholder has id 0 and text "Select", which the submit handler's text check
            // and its position-0 checks rely on.
            mOptionModelList.add(new OptionModel(0,"Select"));
            mComplaintForModel.add(new ComplaintForModel(0,"Select"));
            mServiceTypeModel.add(new ServiceTypeModel(0,"Select"));




            try {
                JSONObject jsonObject = new JSONObject(s);
                // getJSONArray throws if a table is missing, so all three must be present. A
                // failure after some rows are added leaves those rows in the model lists but sets
                // no adapter.
                JSONArray optionRows = jsonObject.getJSONArray("table1");
                JSONArray complaintForRows = jsonObject.getJSONArray("table2");
                JSONArray serviceTypeRows = jsonObject.getJSONArray("table3");
                JSONObject row = null;
                for (int i = 0 ; i < optionRows.length() ; i++)
                {

                    row = optionRows.getJSONObject(i);

                    // Each row needs an integer id plus a name field whose key differs per table.
                    mOptionModelList.add(new OptionModel(row.getInt("id"), row.getString("selectionName")));

                }


                for (int i = 0 ; i < complaintForRows.length() ; i++)
                {

                    row = complaintForRows.getJSONObject(i);

                    mComplaintForModel.add(new ComplaintForModel(row.getInt("id"),row.getString("complaintFor")));
                }

                for (int i = 0 ; i < serviceTypeRows.length() ; i++)
                {

                    row = serviceTypeRows.getJSONObject(i);
                     mServiceTypeModel.add(new ServiceTypeModel(row.getInt("id"),row.getString("serviceType1")));
                }


                // Names are copied only after all three tables parsed, in model order, which keeps
                // name index i and model index i aligned.
                for (OptionModel o :mOptionModelList) {
                    mOptionNamesList.add(o.getSelectionName());
                }

                for (ComplaintForModel o : mComplaintForModel) {
                    mComplaintNamesList.add(o.getComplaintFor());
                }


                for (ServiceTypeModel o : mServiceTypeModel) {
                    mServiceNamesList.add(o.getServiceType());
                 }

                // Only the option spinner gets an adapter here, and it starts on position 0, the
                // placeholder.
                ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, mOptionNamesList);
                select_your_option_spinner.setAdapter(optionAdapter);

            } catch (Exception e) {
                // A null body, malformed JSON or a missing key all end up here.
                e.printStackTrace();
                // As without a connection, the form can't be used, so the alert's OK leaves it.
                showAlert("Server Error..");
            }

        }
    }


    /**
     * Sends one finished submission URL with the same GET as the load; all form data travels in
     * the query string.
     */
    class PostSuggestion extends AsyncTask<String,String,String>
    {
        private ProgressDialog progressDialog;
        /**
         * Complete URL built by the submit handler, query included.
         */
        private String url;

        public PostSuggestion(String url)
        {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... strings) {
            return GET(url);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait....");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String data) {

            // Logs the raw body, which is null when GET failed.
            Log.d("Response", "Response from server: " + data);

            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            progressDialog.cancel();
            if (!isAdded()) {
                return;
            }
            if(data != null)
            {
                // Success is detected by this substring of the body, matched exactly as written. A
                // non-null body without it shows nothing and keeps the form open.
                if(data.contains("Sucessfull"))
                {
                    // Goes through showAlert, so OK on this message pops the back stack and leaves
                    // the form.
                    showAlert("Data successfully submit.");
                }
            }
            else
            {
                // Uses UtilityDialog instead of showAlert, so this error does not run showAlert's
                // popBackStack.
                utilityDialog.getAlertDialogSingleButton("Server Error..");
            }
            super.onPostExecute(data);
        }
    }

    // Returns the response body, or null if the request failed
    public static String GET(String urlstr) {
        // response stays null unless the body stream opened, which is how callers tell failure
        // apart. getResponseCode sends the request, and for an error status getInputStream throws,
        // so the catch leads to a null return.
        StringBuilder response = null;
        try {
            URL url = new URL(urlstr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            String urlParameters = "fizz=buzz";
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            int responseCode = connection.getResponseCode();
            System.out.println("\nSending 'POST' request to URL : " + url);
            System.out.println("Post parameters : " + urlParameters);
            System.out.println("Response Code : " + responseCode);
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // Created only after the stream opens, so if reading fails midway, the lines read so
            // far are returned instead of null.
            response = new StringBuilder();
            System.out.println("output==============="+br);
            // readLine drops line breaks, so a multi-line body comes back joined into one string;
            // JSON parsing accepts this because line breaks there are only whitespace.
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
             br.close();
        } catch (Exception e) {
            Log.d("TAGEXCEPTION", " " +e);
        }
        return response != null ? response.toString() : null;
    }


    /**
     * Holds the most recently built dialog; the OK handler dismisses through this field, not
     * through its dialog argument.
     */
    AlertDialog alert = null;
    /**
     * The dialog is not cancelable, so Back can't close it and OK is the only way out, which pops
     * the back stack. It is shown for a missing connection, a failed load and a successful
     * submission.
     */
    private void showAlert(String message) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle("Information")
                .setCancelable(false)
                .setIcon(R.drawable.information)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                        // Runs after the dismiss, so the form is removed only once the user has
                        // acknowledged the message.
                        getFragmentManager().popBackStack();

                    }
                });
        alert = builder.create();
        alert.show();
    }
}
