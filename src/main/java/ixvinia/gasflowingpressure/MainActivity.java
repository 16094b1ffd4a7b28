/*
 * Computes a gas well's pressure profile from the form fields. calc reads the inputs, using
 * built-in defaults when a field is blank or does not parse, and derives a friction factor. For
 * nine flow rates it then runs either CullSimith, which marches down from a known surface
 * pressure, or CullSimith2, which marches up from a known bottomhole pressure; the spinner chooses
 * which. Both split the depth into ten equal steps and call Zfactor at each node. Each returns
 * depth, pressure and temperature packed in one 33-element array, which calc formats as strings
 * and sends to OutputActivity in an Intent bundle.
 */
package ixvinia.gasflowingpressure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static java.lang.StrictMath.abs;
import static java.lang.StrictMath.cos;
import static java.lang.StrictMath.exp;
import static java.lang.StrictMath.log10;
import static java.lang.StrictMath.pow;

/**
 * Holds no fields: every value lives in locals or in the views, and each calc rereads all inputs.
 */
public class MainActivity extends AppCompatActivity {

    @Override //OnCreate
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.activity_main);

        // Position 0 is the downward march and position 1 the upward one; calc reads the same
        // position, so these two entries must stay in the order of its switch.
        final Spinner SP_Select = findViewById(R.id.spinner);
        List<String> categories = new ArrayList<String>();
        categories.add("     Compute BHP from WHP");
        categories.add("     Compute WHP from BHP");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        SP_Select.setAdapter(dataAdapter);

        SP_Select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
                TextView info_pwh = findViewById(R.id.info_pwh);

                // Relabels the single pressure field to name the known end of the well; its view
                // ID stays in_pwh in both modes.
                switch (pos) {
                    case 0:
                        info_pwh.setText("Wellhead \nPress (Pwh)");
                        break;
                    case 1:
                        info_pwh.setText("Bottomhole \nPress (Pbh)");
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, the label falls back to the wording of position 0.
                TextView info_pwh = findViewById(R.id.info_pwh);
                info_pwh.setText("Wellhead \nPress (Pwh)");
            }
        });
    }

    public void calc (View view) {
        //Initialize variables and combo box
        final EditText in_sg = findViewById(R.id.in_sg);
        final EditText in_d = findViewById(R.id.in_dia);
        final EditText in_e1 = findViewById(R.id.in_rghns);
        final EditText in_L = findViewById(R.id.in_tvd);
        final EditText in_th = findViewById(R.id.in_theta);
        final EditText in_q = findViewById(R.id.in_qg);
        final EditText in_pwh = findViewById(R.id.in_pwh);
        final EditText in_twh = findViewById(R.id.in_twh);
        final EditText in_tbh = findViewById(R.id.in_tbh);
        final EditText in_offD = findViewById(R.id.in_offdepth);
        final EditText in_offQ = findViewById(R.id.in_offqg);
        final EditText in_offP = findViewById(R.id.in_offpres);
        // Defaults used whenever a field is empty or unparseable; temperatures here are in °F.
        Double sg =0.7;
        Double d =1.995;
        Double e1 =0.0006;
        Double L =10000.0;
        Double th =0.0;
        Double q =5.0;
        Double pwh =800.0;
        Double twh =150.0;
        Double tbh =200.0;
        Double offP =0.0;
        Double offD =0.0;
        Double offQ =0.0;
        // Convergence tolerance shared by the z loops in both marches and the Newton loops in
        // Zfactor.
        Double tol =0.00000001;
        Double offset =460.0;//°F
        String StrInput [];
        String StroffD="";
        String StroffP="";
        String StroffQ="";


        final Spinner SP_Select = findViewById(R.id.spinner); //Combo box
        // Read once; pos picks the march and is also echoed as the last input string.
        int pos =SP_Select.getSelectedItemPosition();

        //Get Inputs, keep default value in case of empty or invalid inputs
        try { sg = Double.parseDouble(in_sg.getText().toString()); }catch (Exception e) { }
        // parseDouble throws NumberFormatException on an empty or malformed string, as on the line
        // above; the empty catch keeps the default, which is what clear depends on.
        try { d = Double.parseDouble(in_d.getText().toString()); }catch (Exception e) { }
        try { e1 = Double.parseDouble(in_e1.getText().toString()); }catch (Exception e) { }
        try { L = Double.parseDouble(in_L.getText().toString()); }catch (Exception e) { }
        try { th = Double.parseDouble(in_th.getText().toString()); }catch (Exception e) { }
        try { q = Double.parseDouble(in_q.getText().toString()); }catch (Exception e) { }
        try { pwh= Double.parseDouble(in_pwh.getText().toString()); }catch (Exception e) { }
        try { twh= Double.parseDouble(in_twh.getText().toString()); }catch (Exception e) { }
        try { tbh = Double.parseDouble(in_tbh.getText().toString()); }catch (Exception e) { }
        // The three offset values are only formatted and forwarded; no calculation here reads
        // them.
        try { offQ = Double.valueOf(in_offQ.getText().toString()); }catch (Exception e) { }
        try { offD = Double.valueOf(in_offD.getText().toString()); }catch (Exception e) { }
        try { offP = Double.valueOf(in_offP.getText().toString()); }catch (Exception e) { }


        //Convert temperatures to Rankine
        twh=twh+offset;
        // Absolute temperature is needed because Tpr and p/(zT) divide by it; 150 °F becomes 610
        // °R.
        tbh=tbh+offset;

        // Friction factor from relative roughness alone, so it is the same for every rate. With
        // e1=0.0006 and d=1.995, 2*e1/d≈0.000602, log10≈-3.221, denominator≈8.182, f≈0.0149.
        Double f = pow((1/(1.74-2*log10(2*e1/d))),2);

        //Main Variables
        int n=11;
        int m;
        // Rates are q*i/maxq for i=0..m-1; with q=5 that gives 0, 1.25, …, 10.0, from zero flow up
        // to twice the entered rate.
        Double maxq= 4.0;
        m=9;
        // n must stay 11 to match the node count hard-coded in both march methods, since the QCal
        // offsets below use it.
        Double D[] = new Double[n];
        Double p[][] = new Double[m][n];
        Double T[] = new Double[n];
        Double Q[] = new Double[m];
        String StrP[][];
        String StrD[];
        String StrT[];
        String StrQ[];
        Double[] QCal;

        // StrP is indexed [rate][node], so each row is one full profile.
        StrP = new String[Q.length][p[0].length];
        StrD = new String[D.length];
        StrT = new String[T.length];
        StrQ = new String[Q.length];

        //Main CALC
        switch (pos){
            case 0:
                for (int i=0;i<Q.length;i++) {
                    Q[i]=q*i/maxq;
                    StrQ[i]=String.format("\n%.1f",Q[i]);
                    //Call CullSimith
                    QCal = CullSimith(sg, d, f, L, th, Q[i], pwh, twh, tbh, tol);

                    //calc pressure, depth and temp
                    for (int j=0; j<n; j++) {
                        // QCal holds depths in 0..n-1, pressures in n..2n-1 and temperatures in
                        // 2n..3n-1.
                        D[j] = QCal[j];
                        p[i][j] = QCal[j+n];
                        T[j] = QCal[j+2*n];
                        StrP[i][j]=String.format("\n%.1f",p[i][j]);
                        // Depth and temperature do not depend on rate, so every rate writes the
                        // same strings here; temperature is shifted back to °F for display.
                        StrD[j]=String.format("\n%.0f",D[j]);
                        StrT[j]=String.format("\n%.0f",T[j]-offset);
                    }
                }
                break;
            case 1:
                for (int i=0;i<Q.length;i++) {
                    Q[i]=q*i/maxq;
                    StrQ[i]=String.format("\n%.1f",Q[i]);
                    //Call CullSimith2
                    QCal = CullSimith2(sg, d, f, L, th, Q[i], pwh, twh, tbh, tol);

                    //calc pressure, depth and T
                    for (int j=0; j<n; j++) {
                        D[j] = QCal[j];
                        p[i][j] = QCal[j+n];
                        T[j] = QCal[j+2*n];
                        StrP[i][j]=String.format("\n%.1f",p[i][j]);
                        StrD[j]=String.format("\n%.0f",D[j]);
                        StrT[j]=String.format("\n%.0f",T[j]-offset);
                    }
                }
                break;
            default:
                break;
        }

        //remove the offset from the temperatures for export
        twh=twh-offset;
        tbh=tbh-offset;

        //Prepare inputs
        StrInput = new String[]{String.format("%.3f",sg),
                String.format("%.4f",d),
                String.format("%.4f",e1),
                String.format("%.0f",L),
                String.format("%.1f",th),
                String.format("%.1f",q),
                String.format("%.1f",pwh),
                String.format("%.1f",twh),
                String.format("%.1f",tbh),
                String.format("%.4f",f),
                String.format("%d",pos)};


        // A blank offset field forwards "0.0".
        StroffD=String.format("%.1f",offD);
        StroffP=String.format("%.1f",offP);
        StroffQ=String.format("%.1f",offQ);

        //Call output activity
        Intent intent= new Intent(this, OutputActivity.class);
        Bundle b = new Bundle();

        // String arrays, including String[][], are Serializable, so putSerializable can carry
        // them; these keys are what the receiving activity gets.
        b.putSerializable("Pressure",StrP);
        b.putSerializable("depth",StrD);
        b.putSerializable("temp",StrT);
        b.putSerializable("Q",StrQ);
        b.putSerializable("offQ",StroffQ);
        b.putSerializable("offD",StroffD);
        b.putSerializable("offP",StroffP);
        b.putSerializable("Input",StrInput);

        intent.putExtras(b); //Prepare Input/Output to pass trough intent

        startActivity(intent); //start output activity

    }

    /**
     * Marches down from the wellhead: node 0 has depth 0, pressure pwh and temperature twh. Each
     * of ten steps of L/10 adds dp = 37.5*sg*ΔD/(l[i]+l[i-1]), a trapezoid over l =
     * (p/zT)/(0.001*cos θ*(p/zT)² + 0.6666*f*q²/d⁵). Because l[i] depends on p[i] through z, each
     * step repeats until z settles.
     */
    public Double[] CullSimith(Double sg, Double d, Double f, Double L, Double th, Double q, Double pwh, Double twh, Double tbh, Double tol){
        //Constants
        Double Tpc=169.2+349.5*sg-74.0*pow(sg,2);
        Double Ppc=756.8-131.0*sg-3.6*pow(sg,2);
        //Initialize
        int n=11;
        int i;
        Double D[]= new Double[n];
        Double T[]= new Double[n];
        Double p[]= new Double[n];
        Double Tpr[]= new Double[n];
        Double Ppr[]= new Double[n];
        Double z[]= new Double[n];
        Double pzt[]= new Double[n];
        Double l[]= new Double[n];

        Double Zf[];

        Double ztemp=1.0;
        Double dp;
        // Filling with L keeps the last node at total depth; nodes 1..n-1 are then reset to i*dD.
        Arrays.fill(D,L);
        D[0]=0.0;
        // Linear temperature gradient: twh=610, tbh=660 and L=10000 give 0.005, which is +5 per
        // 1000-unit step.
        Double tg =-(twh-tbh)/L;
        Double dD=L/10;//step depth
        T[0]=twh;
        p[0]=pwh;

        Tpr[0]=T[0]/Tpc;
        Ppr[0]=p[0]/Ppc;

        Zf=Zfactor(Tpr[0],Ppr[0],Ppc,0,tol);
        z[0]=Zf[0];
        pzt[0]=p[0]/z[0]/T[0];
        // th is in degrees, and dividing by 57.296 converts it to radians. At q=0 the friction
        // term vanishes, so l=1000/(cos θ*p/zT).
        l[0]=pzt[0]/(0.001*cos(th/57.296)*pow(pzt[0],2)+0.6666*f*pow(q,2)/pow(d,5));
        for (i=1;i<n;i++){//prepare calculation
            D[i]=i*dD;
            T[i]=T[i-1]+tg*dD;
            // Starting guesses: pressure rises 0.08 per unit depth. The guessed p[i] feeds the
            // first pass, while the placeholder z, pzt and l values are overwritten before they
            // are read.
            p[i]=p[i-1]+0.08*dD;
            z[i]=1.0;
            pzt[i]=4.0;
            l[i]=150.0;
        }

        for (i=1;i<n;i++){//main cycle for depth profile
            int j;
            // At most ten passes per step: the guessed p[i] gives z, z gives l[i], and l[i] gives
            // a new p[i].
            for (j=0;j<10;j++) {
                Tpr[i]=T[i]/Tpc;
                Ppr[i]=p[i]/Ppc;

                Zf=Zfactor(Tpr[i],Ppr[i],Ppc,0,tol);
                z[i]=Zf[0];
                pzt[i]=p[i]/z[i]/T[i];
                l[i]=pzt[i]/(0.001*cos(th/57.296)*pow(pzt[i],2)+0.6666*f*pow(q,2)/pow(d,5));
                dp = 37.5 * sg * (D[i] - D[i - 1]) / (l[i] + l[i - 1]);


                p[i] = p[i - 1] + dp;

                // ztemp carries over between nodes, so the first pass at a new node compares
                // against the previous node's last z.
                if (abs(z[i]-ztemp)<tol)break;
                ztemp=z[i];
            }
        }
        //Output
        Double[] Result = new Double[3*n];

        System.arraycopy(D,0,Result,0,D.length);
        System.arraycopy(p,0,Result,D.length,p.length);
        System.arraycopy(T,0,Result,D.length+p.length,T.length);




        return Result;
    }

    /**
     * Uses the step formula of CullSimith but marches upward. The known pressure sits at the
     * deepest node (depth L, temperature tbh), and nodes n-2 down to 0 are each solved from the
     * node below, so the surface pressure is the result. The guesses built downward from p[0] only
     * seed the first pass at each node.
     */
    public Double[] CullSimith2(Double sg, Double d, Double f, Double L, Double th, Double q, Double pwh, Double twh, Double tbh, Double tol){
        //Constants
        Double Tpc=169.2+349.5*sg-74.0*pow(sg,2);
        Double Ppc=756.8-131.0*sg-3.6*pow(sg,2);
        Double ztemp=1.0;
        Double dp;
        //Initialize
        int n=11;
        int i;
        Double D[]= new Double[n];
        Double T[]= new Double[n];
        Double p[]= new Double[n];
        Double Tpr[]= new Double[n];
        Double Ppr[]= new Double[n];
        Double z[]= new Double[n];
        Double pzt[]= new Double[n];
        Double l[]= new Double[n];
        Double Zf[];


        Arrays.fill(D,L);

        D[0]=0.0;

        Double tg =-(twh-tbh)/L;
        Double dD=L/10; //step depth
        //start at wellhead
        T[0]=twh;
        p[0]=pwh;

        Tpr[0]=T[0]/Tpc;
        Ppr[0]=p[0]/Ppc;

        // Seeds l[0] only; node 0 is recomputed with Zfactor when the upward march reaches it.
        z[0]=1.0;//assume ideal at surface
        pzt[0]=p[0]/z[0]/T[0];
        l[0]=pzt[0]/(0.001*cos(th/57.296)*pow(pzt[0],2)+0.6666*f*pow(q,2)/pow(d,5));
        //calc initial lambda

        //start at bottomhole
        T[n-1]=tbh;
        // p[0] also starts at this value, but only as the base for the downward guesses.
        p[n-1]=pwh;

        Tpr[n-1]=T[n-1]/Tpc;
        Ppr[n-1]=p[n-1]/Ppc;

        //Initial compressibility factor and lambda
        Zf=Zfactor(Tpr[n-1],Ppr[n-1],Ppc,0,tol);
        z[n-1]=Zf[0];
        pzt[n-1]=p[n-1]/z[n-1]/T[n-1];
        l[n-1]=pzt[n-1]/(0.001*cos(th/57.296)*pow(pzt[n-1],2)+0.6666*f*pow(q,2)/pow(d,5));

        // Stopping at n-2 keeps the bottom node's T, z and l set above, and D[n-1] keeps L from
        // Arrays.fill.
        for (i=1;i<n-1;i++){//prepare initial calculation
            D[i]=i*dD;
            T[i]=T[i-1]+tg*dD;
            p[i]=p[i-1]+0.08*dD;
            z[i]=1.0;
            pzt[i]=4.0;
            l[i]=150.0;
        }

        // Marches upward from n-2 to 0. D[i]-D[i+1] is negative, so dp lowers the pressure toward
        // the surface.
        for (i=n-2;i>-1;i--){//main cycle for depth profile
            int j;
            for (j=0;j<10;j++) {
                Tpr[i]=T[i]/Tpc;
                Ppr[i]=p[i]/Ppc;
                Zf=Zfactor(Tpr[i],Ppr[i],Ppc,0,tol);
                z[i]=Zf[0];
                pzt[i]=p[i]/z[i]/T[i];
                l[i]=pzt[i]/(0.001*cos(th/57.296)*pow(pzt[i],2)+0.6666*f*pow(q,2)/pow(d,5));

                dp= 37.5*sg*(D[i]-D[i+1])/(l[i]+l[i+1]);

                p[i]=p[i+1]+dp;

                //safeguard against non-positive pressure
                if (p[i]<=0.0){
                    // Leaving at this point keeps z[i] and l[i] as computed from the pressure
                    // before the update.
                    p[i]=0.0;
                    break;}
                if (abs(z[i]-ztemp)<tol)break;
                ztemp=z[i];
            }
        }
        //Output
        Double[] Result= new Double[3*n];

        System.arraycopy(D,0,Result,0,D.length);
        System.arraycopy(p,0,Result,D.length,p.length);
        System.arraycopy(T,0,Result,D.length+p.length,T.length);

        return Result;
    }

    //Z factor and gas compressibility
    public Double[] Zfactor(Double Tpr, Double Ppr, Double Ppc, int pos, Double tol){
        //Initial variables
        Double Z=1.0;
        // Returns {Z, cg}; pos picks the correlation, and every call here passes 0. Any other pos
        // falls to default and returns 1.0, 1.0.
        Double cg=1.0;
        Double fy=1.0;
        Double fdy=1.0;
        Double yn=0.001;
        Double y=1.0;
        Double t;
        Double a;
        Double A;
        Double B;
        Double C;
        Double A1;
        Double A2;
        Double A3;
        Double A4;
        Double A5;
        Double A6;
        Double A7;
        Double A8;
        Double A9;
        Double A10;
        Double A11;
        Double C1;
        Double C2;
        Double C3;
        Double C4;
        Double dzdRr;
        Double Rr=0.0;

        //Calculation Z factor
        switch (pos) {
            case 0:
                //Constants
                t = 1/Tpr;//t=inverse reduced temperature
                // Case 0 uses Newton's method to solve for y: fy is the residual and fdy its
                // derivative, starting from 0.001. The loop stops once |fy|<tol, so y is the last
                // evaluated point, not the final update yn.
                a=0.06125*t*exp(-1.2*pow(1-t,2));
                A=14.76*t-9.76*pow(t,2)+4.58*pow(t,3);
                B=90.7*t-242.2*pow(t,2)+42.4*pow(t,3);
                C=2.18+2.82*t;

                while (abs(fy)>tol){
                    y = yn;
                    fy = -a*Ppr+(y+pow(y,2)+pow(y,3)-pow(y,4))/pow((1-y),3)-A*pow(y,2)+B*pow(y,C);
                    fdy=(1+4*y+4*pow(y,2)-4*pow(y,3)+pow(y,4))/pow((1-y),4)-2*A*y+B*C*pow(y,C-1);

                    yn=y-fy/fdy;
                }
                // cg reuses fdy from the last pass and divides by Ppc to turn the reduced value
                // into absolute units.
                Z=(a*Ppr)/y; //Z correlation
                cg=1/(Ppr*Ppc)+(1/Z)*(a/Ppc*(1/y-(a*Ppr/pow(y,2))/fdy)); //Corr cg
                break;
            case 1:
                //CONSTANT
                Z = 1.0;
                cg = 1.0;
                fy = 1.0;
                yn = 0.5;
                y = 1.0;
                Rr = 0.0;
                //coefficients
                A1 = 0.3265;
                A2 = -1.07;
                A3 = -0.5339;
                A4 = 0.01569;
                A5 = -0.05165;
                A6 = 0.5475;
                A7 = -0.7361;
                A8 = 0.1844;
                A9 = 0.1056;
                A10 = 0.6134;
                A11 = 0.721;

                // Case 1 iterates on y as Z itself: Rr is the reduced density implied by the
                // current Z, and fy is the gap between y and the correlation's Z at that density.
                // Unlike case 0, it returns the final update yn.
                C1 = A1 + A2 / Tpr + A3 / pow(Tpr, 3) + A4 / pow(Tpr, 4) + A5 / pow(Tpr, 5);
                C2 = A6 + A7 / Tpr + A8 / pow(Tpr, 2);
                C3 = A9 * (A7 / Tpr + A8 / pow(Tpr, 2));

                while (abs(fy)>tol){
                    y = yn;

                    Rr = 0.27*Ppr/(y*Tpr);//eq REDUCED density
                    C4 = A10*(1+A11*pow(Rr,2))*(pow(Rr,2)/pow(Tpr,3))*exp(-A11*pow(Rr,2));
                    fy= y-(1+C1*Rr+C2*pow(Rr,2)-C3*pow(Rr,5)+C4);
                    fdy = 1+C1*Rr/y+2*C2*pow(Rr,2)/y-5*C3*pow(Rr,5)/y+2*A10*(pow(Rr,2)/pow(Tpr,3)/y)*(1+A11*pow(Rr,2)+pow(A11*pow(Rr,2),2))*exp(-A11*pow(Rr,2));
                    yn = y-fy/fdy;
                }
                Z = yn;
                //reduced compressibility factor
                dzdRr = C1+2*C2*Rr-5*C3*pow(Rr,4)+2*A10*(Rr/pow(Tpr,3))*(1+A11*pow(Rr,2)-pow(A11*pow(Rr,2),2))*exp(-A11*pow(Rr,2));
                cg = (1/Ppr-0.27/pow(Z,2)/Tpr*(dzdRr/(1+Rr/Z*dzdRr)))/Ppc;
                break;
            default:
                break;
        }

        return new Double[]{Z,cg};

    }



    public void about(View view){
        // No data is passed to the about screen.
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    //clear all inputs, reset roughness to its default
    public void clear(View view){
        final EditText in_sg = findViewById(R.id.in_sg);
        final EditText in_d = findViewById(R.id.in_dia);
        final EditText in_e1 = findViewById(R.id.in_rghns);
        final EditText in_L = findViewById(R.id.in_tvd);
        final EditText in_th = findViewById(R.id.in_theta);
        final EditText in_q = findViewById(R.id.in_qg);
        final EditText in_pwh = findViewById(R.id.in_pwh);
        final EditText in_twh = findViewById(R.id.in_twh);
        final EditText in_tbh = findViewById(R.id.in_tbh);
        final EditText in_offD = findViewById(R.id.in_offdepth);
        final EditText in_offQ = findViewById(R.id.in_offqg);
        final EditText in_offP = findViewById(R.id.in_offpres);

        // Blank fields make the next calc use its built-in defaults, because parsing an empty
        // string throws; the spinner choice is left as it is.
        in_sg.setText("");
        in_d.setText("");
        // Refilled with calc's own default roughness.
        in_e1.setText("0.0006");
        in_L.setText("");
        in_th.setText("");
        in_q.setText("");
        in_pwh.setText("");
        in_twh.setText("");
        in_tbh.setText("");
        in_offD.setText("");
        in_offQ.setText("");
        in_offP.setText("");
    }

}
