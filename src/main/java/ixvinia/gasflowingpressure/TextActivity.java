/*
 * Builds a plain-text report of the same results in one TextView and lets the user send it by
 * email. onCreate reads the extras forwarded from OutputActivity, including the Input array of
 * entered values, and strips line breaks from the tabulated strings. It then appends the sections
 * in order: input data, optional offset data, calculated data, a pressure traverse table for five
 * flow rates, and the inflow table. email() later reads the text back from the same view, so it
 * relies on onCreate having filled it.
 */
package ixvinia.gasflowingpressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class TextActivity extends Activity {
	
	
	/**
	 * Needs the same table shape as OutputActivity, with at least nine pressure rows, and an Input
	 * array of at least eleven entries, where entry 10 selects which end of the well was given.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textonly);

		// initialize the views
		TextView op_result = findViewById(R.id.eEditTex1t);

		//store the data in arrays
		
		Bundle b = getIntent().getExtras();
		String[] StrT = (String[]) b.getSerializable("temp");
		String[] StrD = (String[]) b.getSerializable("depth");
		String[] StrQ = (String[]) b.getSerializable("Q");
		String[] StrInput = (String[]) b.getSerializable("Input");
		String StroffP = (String) b.getSerializable("offP");
		// offP is parsed only to decide whether the offset section is printed. offD and offQ are
		// printed later as the raw extras.
		Double offP = Double.parseDouble(StroffP);
		String[][] Strp = null;
		
		Object[] objectArray = (Object[]) b.getSerializable("Pressure");
		
		//convert objectArray to your target type string array
		if (objectArray != null) {
		    Strp = new String[objectArray.length][];
		    for (int i = 0; i < objectArray.length; i++) {
		    	Strp[i] = (String[])objectArray[i];
		    }
		}
		
        //Converting strings to double
        Double[] Q=new Double[StrQ.length];

        
        //Get rid of \n
		
		
		for (int i = 0; i < StrD.length; i++) {
           	 	// Line breaks are removed so that each value fits on one tab-separated row. The
           	 	// arrays are changed in place.
           	 	StrD[i]=StrD[i].replace("\n", "").replace("\r", "");
           	 	StrT[i]=StrT[i].replace("\n", "").replace("\r", "");  	 
            }
		
        for (int i=0; i<StrQ.length; i++) {
             // Q is parsed before StrQ is stripped. Double.valueOf trims surrounding whitespace,
             // so this order does not change the number.
             Q[i] = Double.valueOf(StrQ[i]);
             StrQ[i]=StrQ[i].replace("\n", "").replace("\r", "");
       		 // Every row is cleaned up to the length of row 4, so the rows are taken to be of
       		 // equal length.
       		 for (int j=0; j<Strp[4].length; j++) {
      			Strp[i][j]=Strp[i][j].replace("\n", "").replace("\r", "");
       		}
       	}
		
       
        // Print the data to output screen
        
        op_result.setText("");
        op_result.append(String.format("############################\n##                 INPUT DATA                      ##\n############################\n"));
        op_result.append("Gas Specific Gravity=" + StrInput[0] + " (air=1)\n");
        op_result.append("Tubing Diameter=" + StrInput[1] + " in\n");
        op_result.append("Tubing Roughness=" + StrInput[2] + "\n");
        op_result.append("Well Depth=" + StrInput[3] + " ft\n");
        op_result.append("Well Deviation=" + StrInput[4] + " degrees\n");
        op_result.append("Gas Flow Rate=" + StrInput[5] + " MMScfD");
        
        Log.d("Value", String.format("%f", offP));
    	// Entry 10 selects the mode. With "0", entry 6 is the wellhead pressure and bottomhole
    	// pressures are calculated; with "1", it is the bottomhole pressure and wellhead pressures
    	// are calculated. The temperatures are listed in a different order for each mode, and any
    	// other value prints neither block.
    	switch(StrInput[10]) {
    	case "0": 
    		op_result.append(String.format("\nWellhead Pressure=" + StrInput[6] + " psia\nWellhead Temperature=" + StrInput[7] + " F\nBottomhole Temperature=" + StrInput[8] + " F"));
    		break;
    	case "1": 
    		op_result.append(String.format("\nBottomhole Pressure=" + StrInput[6] + " psia\nBottomhole Temperature=" + StrInput[8] + " F\nWellhead Temperature=" + StrInput[7] + " F"));
    		break;
    	}
    	
    	// Printed only for a positive offset pressure, the same test OutputActivity uses before
    	// plotting the offset point.
    	if (offP>0) {
    		op_result.append(String.format("\n_________________________________________________________"));
    		op_result.append(String.format("\nOffset Well Data\n_________________________________________________________\nPressure=" + StroffP + " psia\nDepth=" + b.getSerializable("offD") + " ft\nGas Flow Rate=" + b.getSerializable("offQ") + " MMscfD"));
    	}
      
        op_result.append(String.format("\n\n############################\n##        CALCULATED DATA                 ##\n############################\n"));
        op_result.append("Tubing Friction Factor="+StrInput[9]);
        switch(StrInput[10]) {
        case "0": 
        	op_result.append(String.format("\nCalculating the bottomhole pressures"));
        	break;
        case "1": 
        	op_result.append(String.format("\nCalculating the wellhead pressures"));
        	break;
        }
        
        //Display pressures at 5 flow rates
        //to have an idea about the pressure profile
		
        
		op_result.append(String.format("\n\n############################\n##    PRESSURE TRAVERSE DATA    ##\n############################\n"));
		op_result.append(String.format("_________________________________________________________\n"));
		// The headers follow the same rows as the table below (4, 0, 2, 6 and 8), each labelled
		// with its flow rate to one decimal place.
		op_result.append(String.format(" Depth \tTemp \tPres \tPres \tPres \tPres \tPres \n \t\tq=%.1f \tq=%.1f \tq=%.1f \tq=%.1f \tq=%.1f \n [ft] \t[F] \t[pisa] \t[pisa] \t[pisa] \t[pisa] \t[pisa] \n", Q[4],Q[0],Q[2],Q[6],Q[8]));
		op_result.append(String.format("_________________________________________________________\n"));
		
		for (int i=0; i<Strp[4].length; i++) {
        	 op_result.append(String.format(" %s \t", StrD[i]));
        	 op_result.append(String.format(" %s\t ", StrT[i]));
        	 op_result.append(" "+Strp[4][i]+"\t ");
        	 op_result.append(" "+Strp[0][i]+"\t ");
        	 op_result.append(" "+Strp[2][i]+"\t ");
        	 op_result.append(" "+Strp[6][i]+"\t ");
        	 op_result.append(" "+Strp[8][i]+"\t ");
        	 op_result.append("\n ");
           }
		 op_result.append(String.format("_________________________________________________________\n"));
     		
		//Display the Inflow Data
		
		op_result.append(String.format("\n\n############################\n## INFLOW PERFORMANCE CURVE ##\n############################\n"));
		op_result.append(String.format("_________________________________________________________"));
		op_result.append(String.format("\n Gas Flow rate \tPressure \n [MMScfD] \t \t[pisa] \n"));
		op_result.append(String.format("_________________________________________________________\n"));
		for (int i=0; i<Q.length; i++) {
        	 op_result.append(" "+StrQ[i]+"\t ");
        	 // The inflow pressure is the last entry of each row, the value at the final depth
        	 // point.
        	 op_result.append(" "+Strp[i][Strp[0].length-1]+"\t ");
        	 op_result.append("\n ");
           }
		op_result.append(String.format("_________________________________________________________\n"));
		
	
}
	
	public void email(View view) {
		TextView op_result = findViewById(R.id.eEditTex1t);
		// ACTION_SEND wrapped in a chooser lets the user pick any app that handles it. The body is
		// the report text with a fixed footer appended.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"emailaddress@emailaddress.com"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Gas Tubing Performance Report from IxviNia");
		String promo = "\nAutogenerated report using IxviNia App: Gas Tubing Performance\nhttps://play.google.com/apps/publish/?dev_acc=DEVELOPER_ACCOUNT_ID#AppListPlace";
		intent.putExtra(Intent.EXTRA_TEXT, op_result.getText()+promo);
 
		startActivity(Intent.createChooser(intent, "Send Email"));
		
	}

}
