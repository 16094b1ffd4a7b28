/*
 * Shows a gas well's computed results that arrive in the launching intent's extras. It fills text
 * columns with depths, temperatures and pressures for five chosen flow rates, then draws two
 * GraphView charts. The extras hold a pressure table as an array of String rows, with one row per
 * flow rate and one column per depth point, plus depth, temperature and flow-rate arrays and an
 * optional offset measurement. The first chart plots pressure against depth for three flow rates,
 * and the second plots the pressure at the last depth point against flow rate. An offset point
 * with positive pressure is drawn on both charts, and about() passes the same extras on to
 * TextActivity.
 */
package ixvinia.gasflowingpressure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.jjoe64.graphview.series.Series;

import java.util.Arrays;
import java.util.Collections;

/**
 * Does all its work in onCreate and keeps no fields, so every value lives in locals of that
 * method.
 */
public class OutputActivity extends Activity {

	/**
	 * Reads the extras, fills the views, then builds both charts in one pass. It needs at least
	 * nine pressure rows, because rows 0, 2, 4, 6 and 8 are read directly, and every row as long
	 * as the depth and temperature arrays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_output);

		  // initialize the views
        
		  TextView op_p1 = findViewById(R.id.op_pres1);
		  TextView info_p1 = findViewById(R.id.info_pres1);
		  TextView op_p2 = findViewById(R.id.op_pres2);
		  TextView info_p2 = findViewById(R.id.info_pres2);
		  TextView op_p3 = findViewById(R.id.op_pres3);
		  TextView info_p3 = findViewById(R.id.info_pres3);
		  TextView op_p4 = findViewById(R.id.op_pres4);
		  TextView info_p4 = findViewById(R.id.info_pres4);
		  TextView op_p5 = findViewById(R.id.op_pres5);
		  TextView info_p5 = findViewById(R.id.info_pres5);
		  TextView op_t = findViewById(R.id.op_temp);
		  TextView op_d = findViewById(R.id.op_depth);
		  TextView op_qg = findViewById(R.id.op_qg);
		  TextView op_delp = findViewById(R.id.op_pres22);
		
		//store the data in arrays
		
		Bundle b = getIntent().getExtras();
		// Each extra is read as a Serializable and cast back. The offsets come as single strings
		// and are parsed further down.
		String[] StrT = (String[]) b.getSerializable("temp");
		String[] StrD = (String[]) b.getSerializable("depth");
		String[] StrQ = (String[]) b.getSerializable("Q");
		String StroffQ =(String) b.getSerializable("offQ");
		String StroffD = (String) b.getSerializable("offD");
		String StroffP = (String) b.getSerializable("offP");
		String[][] Strp = null;
		
		// Each element of the table is cast to a String[] row. The outer index is the flow-rate
		// index, matching StrQ, and the inner index is the depth index, matching StrD and StrT.
		Object[] objectArray = (Object[]) b.getSerializable("Pressure");
		
		//convert objectArray to your target type string array
		if (objectArray != null) {
		    Strp = new String[objectArray.length][];
		    for (int i = 0; i < objectArray.length; i++) {
		    	Strp[i] = (String[])objectArray[i];
		    }
		}

		//to clear the output
		op_d.setText(String.format(""));
		// The views are emptied first because the loops below only append to them.
		op_t.setText(String.format(""));
		op_p1.setText(String.format(""));
		op_p2.setText(String.format(""));
		op_p3.setText(String.format(""));
		op_p4.setText(String.format(""));
		op_p5.setText(String.format(""));
		
		op_delp.setText(String.format(""));
		op_qg.setText(String.format(""));

		//Display the data in the output layout
		
		for (int i=0; i<Strp[4].length; i++) {
        	 // Values are appended with no separator, so each string must carry its own line break
        	 // to start a new row. The five pressure columns take rows 4, 0, 2, 6 and 8 in that
        	 // order, and the info labels below use the same order.
        	 op_d.append(StrD[i]);
        	 op_p1.append(Strp[4][i]);
        	 op_p2.append(Strp[0][i]);
        	 op_p3.append(Strp[2][i]);
        	 op_p4.append(Strp[6][i]);
        	 op_p5.append(Strp[8][i]);
        	 op_t.append(StrT[i]);
        	 
         }
		
        //Converting strings to double/int for calculations
        
        Double[][] p = new Double[StrQ.length][Strp[0].length];	//[Q][depth]
        // T takes its length from row 0 of the pressure table, while D takes the length of the
        // depth array. Both are filled up to p[0].length below.
        Double[] T=new Double[Strp[0].length];
        Double[] D=new Double[StrD.length];
        Double[] Q=new Double[StrQ.length];
        // All three offsets are parsed here, so each must be numeric even when no offset was
        // entered. Only a positive offP causes the offset point to be plotted.
        Double offQ = Double.parseDouble(StroffQ);
        Double offD = Double.parseDouble(StroffD);
        Double offP = Double.parseDouble(StroffP);
        
        //Parse flow rates, pressures, depths and temperatures
		
        for (int i=0; i<StrQ.length; i++) {
             // Double.valueOf trims surrounding whitespace, so strings that end in a line break
             // still parse.
             Q[i] = Double.valueOf(StrQ[i]);
       		 for (int j=0; j<p[0].length; j++) {
       			 p[i][j]= Double.valueOf(Strp[i][j]);
      			 // D and T are refilled with the same values on every pass over i, so they are
      			 // complete as long as there is at least one flow rate.
      			 D[j]= Double.valueOf(StrD[j]);
      			T[j]= Double.valueOf(StrT[j]);
      			 
       		}
       	}
        
		 // Each label names the flow rate of the column under it, so the Q index must match the
		 // Strp row used in the display loop. For example, Q[4] heads op_p1, which shows Strp[4].
		 info_p1.setText(String.format("Pressure\n q=%.1f\n[pisa]", Q[4]));
		 info_p2.setText(String.format("Pressure\n q=%.1f\n[pisa]", Q[0]));
         info_p3.setText(String.format("Pressure\n q=%.1f\n[pisa]", Q[2]));
         info_p4.setText(String.format("Pressure\n q=%.1f\n[pisa]", Q[6]));
         info_p5.setText(String.format("Pressure\n q=%.1f\n[pisa]", Q[8]));
         
         //Display the Inflow Data
		
		for (int i=0; i<Q.length; i++) {
        	 // Each flow rate is paired with the last entry of its pressure row, the value at the
        	 // final depth point. With 6 depth points, that is index 5.
        	 op_qg.append(StrQ[i]);
        	 op_delp.append(Strp[i][p[0].length-1]);
         }
	
		//-----------------------------------------
		//Pressure Traverse Curves
		//-----------------------------------------
		
    		GraphView graph1 = findViewById(R.id.graph);
    		//X-axis is Pressure
    		//Y-axis is Depth
    		
            // Grid and axis colors
            graph1.getGridLabelRenderer().setGridColor(Color.WHITE);
    		graph1.getGridLabelRenderer().setHorizontalAxisTitle("Pressure [psia]");
    		graph1.getGridLabelRenderer().setVerticalAxisTitle("Depth [x1000 ft]");
    		graph1.getGridLabelRenderer().setVerticalAxisTitleColor(Color.WHITE);
    		graph1.getGridLabelRenderer().setHorizontalAxisTitleColor(Color.WHITE);
    		graph1.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
    		graph1.getGridLabelRenderer().setHorizontalLabelsColor(Color.WHITE);

    		// The user cannot zoom or scroll. The y bounds are set by hand below, and the x range
    		// is left to GraphView.
    		graph1.getViewport().setScalable(false);
    		graph1.getViewport().setScrollable(false);
    		graph1.getViewport().setYAxisBoundsManual(true);
    		// Depths are negated and scaled to thousands of feet so that deeper points sit lower.
    		// With depths from 0 to 8000 ft, the axis runs from 0 at the top down to -8, so the
    		// max bound uses the negated minimum depth.
    		graph1.getViewport().setMaxY(-Collections.min(Arrays.asList(D))/1000);
    		graph1.getViewport().setMinY(-Collections.max(Arrays.asList(D))/1000);
    		
    		graph1.setBackgroundColor(Color.BLACK);
    		  graph1.getGridLabelRenderer().setPadding(60);
    		// Applies the colour and padding settings changed on the renderer above.
    		graph1.getGridLabelRenderer().reloadStyles();
    		
    		
    		// The three pressure curves use rows 4, 0 and 6. datapoints4 holds the single offset
    		// point and is filled only when offP is positive.
    		DataPoint[] datapoints1 = new DataPoint[p[0].length];
    		DataPoint[] datapoints2 = new DataPoint[p[0].length];
    		DataPoint[] datapoints3 = new DataPoint[p[0].length];
    		DataPoint[] datapoints4 = new DataPoint[1];
    		
            for (int i = 0; i < Strp[0].length; i++) {
            	// x is the pressure at depth point i, and y is that depth negated and divided by
            	// 1000, the same transform used for the y bounds.
            	datapoints1[i] = new DataPoint(p[4][i],-D[i]/1000);
            	datapoints2[i] = new DataPoint(p[0][i],-D[i]/1000);
            	datapoints3[i] = new DataPoint(p[6][i],-D[i]/1000);
            }
            
    		// The names cross over: series1 draws row 0 in red, series2 draws row 4 in blue and
    		// series3 draws row 6 in cyan. The titles set further down follow the same rows.
    		LineGraphSeries<DataPoint> series1 = new LineGraphSeries<DataPoint>(datapoints2);
    		graph1.addSeries(series1);
    		series1.setColor(Color.RED);
    	
    		
    		// Tapping a point shows the DataPoint's string form, its coordinates, in a long toast.
    		series1.setOnDataPointTapListener(new OnDataPointTapListener() {
    			@Override
    			public void onTap(Series series, DataPointInterface dataPoint) {
    				 Toast.makeText(OutputActivity.this, "Calculated:"+dataPoint, Toast.LENGTH_LONG).show();
    				 
    			}
    		});
    		
    		LineGraphSeries<DataPoint> series2 = new LineGraphSeries<DataPoint>(datapoints1);
    		graph1.addSeries(series2);
    		series2.setColor(Color.BLUE);
    		
    		series2.setOnDataPointTapListener(new OnDataPointTapListener() {
    			@Override
    			public void onTap(Series series, DataPointInterface dataPoint) {
    				 Toast.makeText(OutputActivity.this, "Calculated:"+dataPoint, Toast.LENGTH_LONG).show();
    				 
    			}
    		});
    		
    		LineGraphSeries<DataPoint> series3 = new LineGraphSeries<DataPoint>(datapoints3);
    		graph1.addSeries(series3);
    		series3.setColor(Color.CYAN);
    		
    		series3.setOnDataPointTapListener(new OnDataPointTapListener() {
    			@Override
    			public void onTap(Series series, DataPointInterface dataPoint) {
    				 Toast.makeText(OutputActivity.this, "Calculated:"+dataPoint, Toast.LENGTH_LONG).show();
    				 
    			}
    		});
    		
    		//-----------------------------------------
    		// Check for offset data and plot
    		//-----------------------------------------
    		
    		if (offP>0) {		//input conditions exist, plot them
    		
        	// The offset point uses the same axes as the curves. For example, offD 5000 gives y =
        	// -5 at x = offP.
        	datapoints4[0]=new DataPoint(offP, -offD/1000);
        	PointsGraphSeries<DataPoint> series4 = new PointsGraphSeries<DataPoint>(datapoints4);
        	graph1.addSeries(series4);
        	series4.setTitle(String.format("OffSet\nq=%.1f MMscfD", offQ));
        	series4.setShape(PointsGraphSeries.Shape.TRIANGLE);
        	series4.setColor(Color.GREEN);
    		
        	series4.setOnDataPointTapListener(new OnDataPointTapListener() {
    			@Override
    			public void onTap(Series series4, DataPointInterface dataPoint) {
    				 Toast.makeText(OutputActivity.this, "Test Point:"+dataPoint, Toast.LENGTH_LONG).show();
    				 
    			}
    		});
    		}
    		
    		
    		// Titles are taken from StrQ rows 0, 4 and 6, matching the rows drawn by series1,
    		// series2 and series3.
    		series1.setTitle(String.format("q=%.1f MMscfD", Double.valueOf(StrQ[0])));
    		series2.setTitle(String.format("q=%.1f MMscfD", Double.valueOf(StrQ[4])));
    		series3.setTitle(String.format("q=%.1f MMscfD", Double.valueOf(StrQ[6])));
    		
    		// The legend lists every titled series, including the offset point when one was added.
    		graph1.getLegendRenderer().setVisible(true);
    		graph1.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
    		graph1.getLegendRenderer().setBackgroundColor(Color.BLACK);
            graph1.getLegendRenderer().setTextColor(Color.WHITE);
            
    		graph1.getGridLabelRenderer().reloadStyles();
    		
    		//-----------------------------------------
            //Inflow Performance Graph Plotting
            //-----------------------------------------
    	
    		GraphView graph2 = findViewById(R.id.graph2);
    		//X-axis is Flow Rate
    		//Y-axis is Bottomhole Pressure
    		
    		
    		// Grid and axis colors
            graph2.getGridLabelRenderer().setGridColor(Color.WHITE);
            graph2.getGridLabelRenderer().setHorizontalAxisTitle("Flow Rate [MMScfD]");
    		graph2.getGridLabelRenderer().setVerticalAxisTitle(String.format("Bottomhole Pressure [psia]"));
    		graph2.getGridLabelRenderer().setVerticalAxisTitleColor(Color.WHITE);
    		graph2.getGridLabelRenderer().setHorizontalAxisTitleColor(Color.WHITE);
    		graph2.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
    		graph2.getGridLabelRenderer().setHorizontalLabelsColor(Color.WHITE);
    		graph2.getGridLabelRenderer().setHighlightZeroLines(false);
    		
    		graph2.getViewport().setScalable(false);
    		graph2.getViewport().setScrollable(false);
    		
    		graph2.setBackgroundColor(Color.BLACK);
    		  graph2.getGridLabelRenderer().setPadding(70);
    		
    		graph2.getGridLabelRenderer().reloadStyles();
    		
    		
    		// One point per flow rate: x is the rate and y is the pressure at the last depth point
    		// of that rate's row, the same pairs shown in op_qg and op_delp. LineGraphSeries
    		// expects ascending x values, so Q has to be in ascending order.
    		DataPoint[] datapoints5 = new DataPoint[Q.length];
    		
            for (int i = 0; i < StrQ.length; i++) {
            	datapoints5[i] = new DataPoint(Q[i],p[i][p[0].length-1]);
            }
            
    		// This series4 is a new local; the offset series with the same name was scoped to the
    		// earlier if block.
    		LineGraphSeries<DataPoint> series4 = new LineGraphSeries<DataPoint>(datapoints5);
    		graph2.addSeries(series4);
    		series4.setColor(Color.RED);
    	
    		
    		series4.setOnDataPointTapListener(new OnDataPointTapListener() {
    			@Override
    			public void onTap(Series series4, DataPointInterface dataPoint) {
    				 Toast.makeText(OutputActivity.this, "Calculated:"+dataPoint, Toast.LENGTH_LONG).show();
    				 
    			}
    		});
    		
    		//-----------------------------------------
    		// Check for offset data and plot
    		//-----------------------------------------
    		
            DataPoint[] datapoints6=new DataPoint[1];
    		
    		if (offP>0) {
    			// Here the offset point is placed as flow rate against pressure, and its depth
    			// appears only in the title.
    			datapoints6[0]=new DataPoint(offQ, offP);
    			PointsGraphSeries<DataPoint> series6 = new PointsGraphSeries<DataPoint>(datapoints6);
    			graph2.addSeries(series6);
    			series6.setTitle(String.format("OffSet Data @Depth=%.0f ft", offD));
    			// The curve gets a title, and the legend is shown, only when an offset point
    			// exists. Otherwise this chart has no legend.
    			series4.setTitle(String.format("Tubing VLP Curve"));
    			series6.setShape(PointsGraphSeries.Shape.TRIANGLE);
    			series6.setColor(Color.GREEN);
    			graph2.getLegendRenderer().setVisible(true);
                // Places the legend at fixed coordinates (1, 1) instead of an aligned position.
                graph2.getLegendRenderer().setFixedPosition(1, 1);
                graph2.getLegendRenderer().setBackgroundColor(Color.BLACK);
                graph2.getLegendRenderer().setTextColor(Color.WHITE);
    			series6.setOnDataPointTapListener(new OnDataPointTapListener() {
    				@Override
    				public void onTap(Series series6, DataPointInterface dataPoint) {
    					 Toast.makeText(OutputActivity.this, "Test Point:"+dataPoint, Toast.LENGTH_LONG).show();
    					 
    				}
    			});
    		}
    		
            }
	
	/**
	 * Takes a View so that it can be bound as a click handler. It forwards the extras unchanged,
	 * including the Input entry that only TextActivity reads.
	 */
	public void about(View view) {
		Bundle b = getIntent().getExtras();
		Intent intent2 = new
				Intent(this,TextActivity.class);
		intent2.putExtras(b);
		startActivity(intent2);
		
	}
	
}
