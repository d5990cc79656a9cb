/*
 * Simulates a random voltage generator panel in a Processing sketch: it draws knobs, switches and
 * LEDs over an SVG panel, plots one output as a stepped trace, and has four Minim sine waves
 * follow its level. Each frame, draw() smooths the mouse, applies pending knob deltas in drawPots,
 * and calls randomOps. On a timer, randomOps picks a new target level YY2 from the knob
 * percentages and switch states; between timer events it eases Y2 toward that target, then sets
 * the sine pitches and draws the trace. The mouse callbacks only set state: mousePressed selects a
 * knob or toggles switches 5–7, mouseDragged stores a rotation delta, and mouseReleased drops the
 * knob. potsPercentage, switches, Y2 and gatesThresh are the shared state that links input, signal
 * and display.
 */
import ddf.minim.AudioOutput;
import ddf.minim.Minim;
import ddf.minim.signals.SineWave;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PShape;
import processing.core.PVector;

public class addac501 extends PApplet {

	
	Minim minim;
	AudioOutput out;
	/**
	 * Only sine to sine4 are created and added to out in setup; their pitches follow Y2 in
	 * randomOps.
	 */
	SineWave sine;
	SineWave sine2;
	SineWave sine3;
	SineWave sine4;
	SineWave sine5;

	
	/**
	 * Cleared by the first drawPots call after it presets knobs 0 and 2.
	 */
	boolean STARTUP = true;

	PShape panel;

	PVector l1;
	PVector l2;
	PVector l3;
	PVector l4;
	PVector l5;
	PVector l6;
	PVector l7;
	PVector l8;
	PVector l9;
	PVector l10;
	PVector l11;
	PVector l12;
	PVector l13;
	PVector mouseVector;
	PVector oldMouseVector;
	PVector mouseSpeedVector;

	/**
	 * Alpha values 0–255; only index 0 is written, by randomOps, and drawLeds uses it for l5.
	 */
	float[] ledsBright = {
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0};
	/**
	 * Only index 0 is used; it is true when Y2 is above the gate line (a smaller y), which lights
	 * l8 instead of l9.
	 */
	boolean[] ledsGate = new boolean[3];
	/**
	 * Y of the gate line inside the output box, set each frame by drawThreshold; it is 0 when
	 * voltage max does not exceed voltage min.
	 */
	int gatesThresh = 0;

	PShape[] switchesS = new PShape[8];
	PVector[] svs = new PVector[8];
	/**
	 * Indices 0–4 stay true because clicks toggle only 5–7. Switch 5 picks random or brownian
	 * level, 6 picks the free or quantized label, and 7 picks random or brownian timing.
	 */
	boolean[] switches = { true, true, true, true, true, true, true, true};

	PShape[] exclamationsS = new PShape[8];
	/**
	 * Full knob travel in radians, 1.5π or 270 degrees, which maps to 0–100 percent.
	 */
	float potDiv = PI*1.5f;
	PShape[] potsS = new PShape[5];
	PVector[] pvs = new PVector[5];
	/**
	 * Pending rotation deltas, set by mouseDragged and consumed, then zeroed, by drawPots.
	 */
	float[] pots = {0,0,0,0, 0};
	float[] potsRotation = {0, 0, 0, 0, 0};
	boolean isPotActive = false;
	int potActive = 0;
	
	/**
	 * Knob values 0–100 derived from potsRotation: 0 voltage max, 1 voltage min, 2 frequency max,
	 * 3 frequency min, 4 smoothing, as labelled in drawPercentages.
	 */
	int[] potsPercentage = new int[5];
	PVector[] ppvs = new PVector[5];


	int ledRadius = 12;
	int knobRadius = 60;
	int swRadius = 30;

	int rectWidth = 158;
	int rectHeight = 400;
	
	PVector[] rectsvs = new PVector[3];

	PFont font24;
	PFont font12;
	PFont font14;
	PFont folio10;

	int buttons = 13;

	//-------------------rndoutput vars----------------------

	int Time1;
	int timeRnd = 1000;
	/**
	 * Milliseconds until the next new level; randomOps waits until millis() exceeds Time1 plus
	 * this.
	 */
	int timing = 0;
	/**
	 * Current brownian level in percent, kept between its bounds by brownian(float, float).
	 */
	float brownVal;
	float TIMEdel;
	float threshold;

	float rndY;
	float oldRndY;
	/**
	 * Step size of quantizer; every input below this value snaps to 0.
	 */
	int noteInterval = 1111;

	int num = 2000;
	int range = 3;
	int inc = 1;	
	int diam = 3;

	/**
	 * Scan position in the output box; calcs advances it by inc and wraps it to 0 past rectWidth.
	 */
	int X = 0;

	float Y1;
	float Y2;
	float Y3;
	float Y4;
	/**
	 * Previous smoothed Y2, the memory term of the smoothing filter in randomOps.
	 */
	float oldyY2 = 0;

	/**
	 * Target level in inverted box y (0 is 100 percent, rectHeight is 0 percent), chosen each time
	 * the timer fires.
	 */
	float YY2;
	
	float oldY1;
	float oldY2;
	float oldY3;
	float oldY4;

	float[] ay = new float[num];
	float[] ay2 = new float[num];

	int trails = 140;
	int eDiam = 30;
	/**
	 * x lags X by one call: calcs stores x before copying X into it, and it starts at -eDiam.
	 */
	float x = -eDiam;
	float y;

	
	/**
	 * trailPositionsX and trailPositionsY are parallel lists of Float; entry i of each forms one
	 * trace point.
	 */
	ArrayList trailPositions;
	ArrayList trailPositionsX;
	ArrayList trailPositionsY;

	public void setup() {
		size(515, 780);
		smooth();

		shapeMode(CENTER);

		minim = new Minim(this);
		out = minim.getLineOut(Minim.STEREO);
		sine = new SineWave(440, 0.1f, out.sampleRate());
		sine2 = new SineWave(441, 0.1f, out.sampleRate());
		sine3 = new SineWave(442, 0.1f, out.sampleRate());
		sine4 = new SineWave(442, 0.1f, out.sampleRate());
		
		// A 10 ms portamento glides each sine between frequencies, so per-frame setFreq changes do
		// not jump.
		sine.portamento(10);
		sine2.portamento(10);
		sine3.portamento(10);
		sine4.portamento(10);

		out.addSignal(sine);
		out.addSignal(sine2);
		out.addSignal(sine3);
		out.addSignal(sine4);
		
		trailPositions = new ArrayList();	
		trailPositionsX = new ArrayList();	
		trailPositionsY = new ArrayList();	

		font24 = loadFont("DINbold24.vlw");
		font12 = loadFont("DINbold12.vlw");
		font14 = loadFont("DIN14.vlw");
		folio10 = loadFont("Folio10.vlw");

		textFont(font24, 24);
		textSize(24);
		// RIGHT is the base alignment; the drawing methods switch away from it and then restore
		// it.
		textAlign(RIGHT);

		panel = loadShape("addac501.svg");


		// Initial switch shapes only; drawSwitches reloads each one every frame from its state.
		switchesS[0] = loadShape("switchR.svg");
		switchesS[1] = loadShape("switchR.svg");
		switchesS[2] = loadShape("switchR.svg");
		switchesS[3] = loadShape("switch.svg");
		switchesS[4] = loadShape("switch.svg");
		switchesS[5] = loadShape("switch.svg");
		switchesS[6] = loadShape("switch.svg");
		switchesS[7] = loadShape("switch.svg");
		
		exclamationsS[0] = loadShape("exclamation.svg");
		exclamationsS[1] = loadShape("exclamation.svg");
		exclamationsS[2] = loadShape("exclamation.svg");
		exclamationsS[3] = loadShape("exclamation.svg");
		exclamationsS[4] = loadShape("exclamation.svg");
		exclamationsS[5] = loadShape("exclamation.svg");
		exclamationsS[6] = loadShape("exclamation.svg");
		exclamationsS[7] = loadShape("exclamation.svg");

		// Switch centres; indices 5–7 are the clickable ones tested in calculateSwitches.
		svs[0] = new PVector(167, 150);
		svs[1] = new PVector(167, 230);
		svs[2] = new PVector(167, 310);

		svs[3] = new PVector(172, 391);
		svs[4] = new PVector(135, 391);

		svs[5] = new PVector(77, 526);
		svs[6] = new PVector(129, 526);
		svs[7] = new PVector(180, 526);
		
		potsS[0] = loadShape("knob.svg");
		potsS[1] = loadShape("knob.svg");
		potsS[2] = loadShape("knob.svg");
		potsS[3] = loadShape("knob.svg");
		potsS[4] = loadShape("knob.svg");
		
		pvs[0] = new PVector(90, 119);
		pvs[1] = new PVector(90, 201);
		pvs[2] = new PVector(90, 282);
		pvs[3] = new PVector(90, 363);
		pvs[4] = new PVector(265, 162);
		
		// Positions of the percentage readouts; their labels are drawn 15 px to the right.
		ppvs[0] = new PVector(349, 492);
		ppvs[1] = new PVector(349, 517);
		ppvs[2] = new PVector(349, 542);
		ppvs[3] = new PVector(349, 566);
		ppvs[4] = new PVector(349, 591);
		
		// Top-left corners of the output boxes; only rectsvs[0] is drawn and used as the trace
		// origin.
		rectsvs[0] = new PVector(318, 43);
		rectsvs[1] = new PVector(318, 184);
		rectsvs[2] = new PVector(318, 326);

		l1 = new PVector(131, 125);
		l2 = new PVector(131, 204);
		l3 = new PVector(131, 284);
		l4 = new PVector(131, 354);
		l5 = new PVector(75, 430);
		l6 = new PVector(127, 430);
		l7 = new PVector(181, 430);
		l8 = new PVector(287, 273);
		l9 = new PVector(287, 319);
		l10 = new PVector(287, 366);
		l11 = new PVector(287, 410);
		l12 = new PVector(287, 457);
		l13 = new PVector(287, 503);//danger led

		mouseVector = new PVector(mouseX, mouseY);
		oldMouseVector = new PVector(mouseX, mouseY);
		mouseSpeedVector = new PVector(0, 0);

	}
	/**
	 * Closes the line out before stopping Minim, then lets PApplet finish stopping.
	 */
	public void stop() {
		
		out.close();
		minim.stop();

		super.stop();
	}

	/**
	 * Steps brownVal, a percent level within low..high, by a random amount in [-tstep/2, tstep/2).
	 * A step past either bound sets brownVal to that bound. Returns a y inverted for drawing:
	 * brownVal 25 with height 400 gives 300.
	 */
	public int brownian(float low, float high){
		int tstep = (int)(high - low);
		int step = (int)random(tstep) - tstep/2;

		if(brownVal + step < low)
		{
			brownVal = low;
		}
		else if (brownVal + step > high)
		{
			brownVal = high;
		}

		else
		{
			brownVal += step;
		}

		int brow = (int)map(brownVal, 0, 100, 0, rectHeight);
		brow = rectHeight - brow;

		return brow;
	}

	/**
	 * If low > high, the interval is fixed at low mapped to 0..3000 ms, which equals
	 * low*30. Otherwise TIMEdel walks randomly. For 10 and 50 the step is within ±600 and the
	 * result is clamped to 300..1500 ms.
	 */
	public int brownianTime(float low, float high){

		if(low > high)
		{
			TIMEdel = (int)(map(low, 0, 100, 0, 3000));
		} 
		else { 

			int step = (int)(high - low) * 30;
			int randomstep = (int) random(step) - step/2;

			if(TIMEdel + randomstep >= 0){

				TIMEdel = TIMEdel + randomstep;

			}
			else {

				TIMEdel = 0;
			}
		}
		// TIMEdel itself is only floored at 0, so it can wander above the upper bound while the
		// returned value stays clamped.
		return (int) constrain (TIMEdel ,min(low, high)*30, max(low, high)*30);
	}


	/**
	 * Toggles any of switches 5–7 whose centre lies within 17 px of the click (radius 15 + 1, plus
	 * 1 slack); switches 0–4 do not respond.
	 */
	public void calculateSwitches()
	{

		for(int i = 5; i < 8; i++)
		{
			if(hitTest(svs[i], new PVector(mouseX, mouseY), (swRadius/2) + 1, 1))
			{

				if(switches[i])
				{
					switches[i] = false;
				}
				else {
					switches[i] = true;
				}
			}
		}

	}

	/**
	 * Marks a knob active if the click lies within 32 px of its centre; when several knobs match,
	 * the highest index wins. The knob stays active until mouseReleased.
	 */
	public void checkPots()
	{

		for(int i = 0; i<5; i++)
		{
			if(hitTest(pvs[i], new PVector(mouseX, mouseY), (knobRadius/2)+1, 1))
			{
				println("pot:" + i);
				isPotActive = true;
				potActive = i;
			}
		}

	}

	/**
	 * True only when the distance is strictly less than radius plus errorRadius, so a point
	 * exactly on the edge misses.
	 */
	public boolean hitTest(PVector v1, PVector v2, float radius, float errorRadius)
	{
		float distance = sqrt(sq(v1.x - v2.x) + sq(v1.y - v2.y));
		float ratio = distance/(radius+errorRadius);

		if(ratio < 1)
		{
			return true;
		}

		return false;
	}



	/**
	 * Sets TIMEdel according to switch 7 (random up to frequency min, or a brownian walk) and sets
	 * threshold to the midpoint of the two voltage knobs.
	 */
	public void randomModeSmoothedGated( int quantized){
		if(switches[7])	{
			TIMEdel = random(potsPercentage[3]);
		} else {
			brownianTime(0, potsPercentage[2]*10);}

		threshold = (potsPercentage[0] + potsPercentage[1])/2;

		oldRndY = rndY;

		// When max exceeds min, picks a level between them, randomly or by brownian walk;
		// otherwise maps voltage min onto the box height.
		if(potsPercentage[0] > potsPercentage [1]){
			if(switches[5]){
				rndY = constrain(random(potsPercentage[1], potsPercentage [0]), 0, rectHeight);
			} 
			else  {
				brownian( potsPercentage[1], potsPercentage [0]);
				rndY = constrain(brownVal , 0, rectHeight);}
		}
		else { 		
			rndY = map (potsPercentage[1], 0, 100, 0, rectHeight);
		}

		if(quantized == 1){
			rndY = constrain(quantizer((int) rndY), 0, rectHeight);  	
		}

		rndY = Y2;
	}

	/**
	 * Snaps Y down onto a pentatonic grid. Y/noteInterval gives a step, which splits into an
	 * octave and a note within 12; the note drops to the nearest of 0, 2, 4, 7, 9 not above it.
	 * For Y 5555: step 5, note 5 becomes 4, returning 4444.
	 */
	public int quantizer(int Y){


		int step = Y/noteInterval;

		int octave = (step/12);
		int note = step - (octave * 12);

		if(note < 2){
			note =( 0 + (12 * octave));
		}
		else if (note < 4){
			note =( 2 + (12 * octave));
		}
		else if (note < 7){
			note =( 4 + (12 * octave));
		}
		else if (note < 9){
			note =( 7 + (12 * octave));
		}
		else if (note < 12){
			note =( 9 + (12 * octave));
		}
		return(note * noteInterval);

	}




	/**
	 * Draws switches 0–2 as left/right toggles and 3–7 as up/down, reloading each SVG every frame
	 * so the image tracks the current state.
	 */
	public void drawSwitches()
	{
		for(int i = 0; i < 8; i++)
		{
			if(i < 3){
				if(switches[i]){
					switchesS[i] = loadShape("switchR.svg");
				} else {
					switchesS[i] = loadShape("switchL.svg");
				}
				shape(switchesS[i], svs[i].x, svs[i].y);
			}
			else {
				if(switches[i]){
					switchesS[i] = loadShape("switchU.svg");
				} else {
					switchesS[i] = loadShape("switchD.svg");
				}
				shape(switchesS[i], svs[i].x, svs[i].y);
			}
		}
	}


	/**
	 * Draws each knob, then applies its pending delta only if the new angle stays strictly between
	 * 0 and potDiv. A delta that would leave that range is dropped whole, so a fast drag near an
	 * end stops short instead of clamping. The rotation is applied after drawing, so it shows on
	 * the next frame.
	 */
	public void drawPots()
	{
		for(int i = 0; i<5; i++)
		{
			shape(potsS[i], pvs[i].x, pvs[i].y);

			if(pots[i]!=0)
			{
				if(potsRotation[i] + pots[i] > 0 && potsRotation[i] + pots[i] < potDiv)
				{
					potsRotation[i]+=pots[i];
					potsS[i].rotate(pots[i]);
					potsRotation[i] = constrain(potsRotation[i], 0, potDiv);

					pots[i] = 0;
					// Example: a rotation of 0.75π out of potDiv 1.5π gives 50 percent.
					potsPercentage[i] = (int)map(potsRotation[i], 0, potDiv, 0, 100);

				}
				else {

					pots[i] = 0;

				}
			}
		}
		// Runs on the first call only: knob 0 goes to full travel (100 percent) and knob 2 to a
		// quarter (25 percent), with the shapes rotated to match.
		if(STARTUP)
		{
			potsRotation[0] = potDiv;
			potsS[0].rotate(potDiv);
			potsPercentage[0] = 100;

			potsRotation[2] = potDiv/4;
			potsS[2].rotate(potDiv/4);
			potsPercentage[2] = 25;

			STARTUP = false;
		}
	}

	public void drawPercentages()
	{
		fill(0);
		noStroke();
		textFont(font12, 12);
		textSize(12);

		for(int i =0; i<5; i++)
		{
			text(potsPercentage[i]+"%", ppvs[i].x, ppvs[i].y);
		}
		// The labels are left-aligned; the alignment is then reset to RIGHT, which the percentage
		// text relies on.
		textAlign(LEFT);
		text("MESSAGE BOX", 40, 620);
		text("VOLTAGE MAXIMUM", ppvs[0].x + 15, ppvs[0].y);
		text("VOLTAGE MINIMUM", ppvs[1].x + 15, ppvs[1].y);
		text("FREQUENCY MAXIMUM", ppvs[2].x + 15, ppvs[2].y);
		text("FREQUENCY MINIMUM", ppvs[3].x + 15, ppvs[3].y);
		text("SMOOTH", ppvs[4].x + 15, ppvs[4].y);
		textAlign(RIGHT);
	}


	/**
	 * LEDs l1–l4 draw a black base, then a red overlay whose alpha follows knobs 0–3 (50 percent
	 * gives alpha 127.5). l5 follows the output level, l8 and l9 show the gate as complementary
	 * lights, and the rest stay dark.
	 */
	public void drawLeds()
	{

		stroke(0);

		fill(0,255f);
		ellipse(l1.x, l1.y, ledRadius, ledRadius);
		fill(255f, 0, 0, map(potsPercentage[0], 0, 100, 0, 255));
		ellipse(l1.x, l1.y, ledRadius, ledRadius);

		fill(0, 255f);
		ellipse(l2.x, l2.y, ledRadius, ledRadius);
		fill(255f, 0, 0, map(potsPercentage[1], 0, 100, 0, 255));
		ellipse(l2.x, l2.y, ledRadius, ledRadius);

		fill(0,255f);
		ellipse(l3.x, l3.y, ledRadius, ledRadius);
		fill(255f, 0, 0, map(potsPercentage[2], 0, 100, 0, 255));
		ellipse(l3.x, l3.y, ledRadius, ledRadius);

		fill(0, 255f);
		ellipse(l4.x, l4.y, ledRadius, ledRadius);
		fill(255f, 0, 0, map(potsPercentage[3], 0, 100, 0, 255));
		ellipse(l4.x, l4.y, ledRadius, ledRadius);

		fill(0);
		ellipse(l5.x, l5.y, ledRadius, ledRadius);
		fill(255f, 0, 0, ledsBright[0]);
		ellipse(l5.x, l5.y, ledRadius, ledRadius);


		fill(0,255f);
		ellipse(l6.x, l6.y, ledRadius, ledRadius);

		ellipse(l7.x, l7.y, ledRadius, ledRadius);

		if(ledsGate[0]){
		fill(255f, 0, 0);
		ellipse(l8.x, l8.y, ledRadius, ledRadius);
		fill(0);
		ellipse(l9.x, l9.y, ledRadius, ledRadius);
		} else {
			fill(0);
			ellipse(l8.x, l8.y, ledRadius, ledRadius);
		fill(255f, 0, 0);
		ellipse(l9.x, l9.y, ledRadius, ledRadius);
			
		}

		fill(0);
		ellipse(l10.x, l10.y, ledRadius, ledRadius);
		ellipse(l11.x, l11.y, ledRadius, ledRadius);
		ellipse(l12.x, l12.y, ledRadius, ledRadius);
		ellipse(l13.x, l13.y, ledRadius, ledRadius);


	}



	public void drawOutputs()
	{

		stroke(0);
		textFont(font12, 12);
		textSize(12);

		// The loop covers only index 0, so only the first output box and its label are drawn; it
		// leaves textSize at 10.
		for(int i =0; i<1; i++)
		{
			
			fill(255);
			rect(rectsvs[i].x, rectsvs[i].y - 2, rectWidth, rectHeight + 3);
			
			fill(0);
			textAlign(LEFT);
			text("OUTPUT 1", rectsvs[i].x, rectsvs[i].y + rectHeight + 15);	
					textSize(10);
					textAlign(RIGHT);
		}
	}


	/**
	 * Runs inside randomOps' translation, so coordinates are relative to the output box. With max
	 * 80 and min 20, the threshold is 20 + 30 = 50 percent, drawn at y 400 − 200 = 200. The
	 * fallback of 0 means Y2, which stays at or above 0, never counts as above the gate.
	 */
	public void drawThreshold(){

		if(potsPercentage[0] > potsPercentage[1]){

		int gt = (potsPercentage[0] - potsPercentage[1])/2;
		gatesThresh = (gt + potsPercentage[1]);
			gatesThresh = rectHeight - (int)(map (gatesThresh, 0, 100, 0, rectHeight));
			fill(0, 75f);
			textAlign(CENTER);
			text("GATE THRESHOLD", (rectWidth/2), gatesThresh-3);
			textAlign(RIGHT);
			fill(250.0f, 0, 0, 155);
			line(0, gatesThresh, rectWidth, gatesThresh);
		}  else {
			
			gatesThresh = 0;
		}

	}
	
	
	
	/**
	 * Draws the max and min guide lines at the inverted y of knobs 0 and 1; for example, 75
	 * percent gives y 100.
	 */
	public void drawTopBottom(){
		
		int maxY = rectHeight - (int)(map(potsPercentage[0], 0, 100, 0, rectHeight));
		fill(75);
		line(0, maxY, rectWidth, maxY);
		fill(0, 75f);
		textAlign(LEFT);
		text("MAX", 5, maxY + 12);	
		textAlign(RIGHT);

		
		int minY = rectHeight - (int)(map(potsPercentage[1], 0, 100, 0, rectHeight));
		line(0, minY, rectWidth, minY);
		fill(0, 75f);
		textAlign(RIGHT);
		text("MIN", rectWidth - 5, minY - 3);	
		textAlign(RIGHT);
		
	}
	
	/**
	 * Mode A shows when voltage min exceeds voltage max, and mode B when frequency min exceeds
	 * frequency max. Both can show together, and the help text appears only when neither does. The
	 * status line is built from switches 6, 5 and 7.
	 */
	public void drawModesText(){
		
		int special = 0;
		noStroke();
		textFont(font12, 12);
		textSize(12);
		
		if(potsPercentage[1] > potsPercentage[0])
		{
				special = 1;
			
				exclamationsS[0].disableStyle();
				exclamationsS[1].disableStyle();
				exclamationsS[2].disableStyle();

				fill(255f, 0, 0, 105);
				shape(exclamationsS[0], pvs[0].x, pvs[0].y);
				shape(exclamationsS[1], pvs[1].x, pvs[1].y);
				
				fill(255f, 0, 0);
				shape(exclamationsS[2], 60, 656);
				textAlign(LEFT);
				text("SPECIAL MODE A", 70, 644);

				fill(0, 235);
				text("VOLTAGE MIN > THAN VOLTAGE MAX", 70, 661);
				text("VOLTAGE MIN DEFINES CONTANT VOLTAGE", 70, 673);
				text("POSSIBLE USES:",70, 685);
				text("SAMPLE AND HOLD", 70, 697);
				text("CV BIT REDUCING", 70, 709);
				if(potsPercentage[3] < 10)
				{
					text("(TRY INCREASING THE FREQ. MIN AND MOVE VOLTAGE MIN)", 70, 721);
				}

				text("TO EXIT MODE INCREASE VOLTAGE MAX", 70, 745);


			textAlign(RIGHT);
		} 
		if(potsPercentage[3] > potsPercentage[2]) 
		{


				special = 1;
			

				exclamationsS[3].disableStyle();
				exclamationsS[4].disableStyle();
				exclamationsS[5].disableStyle();


				fill(255f, 0, 0, 105);
				shape(exclamationsS[3], pvs[2].x, pvs[2].y);
				shape(exclamationsS[4], pvs[3].x, pvs[3].y);

				fill(255f, 0, 0);
				shape(exclamationsS[5], 270, 656);
				textAlign(LEFT);
				text("SPECIAL MODE B", 280, 644);

				fill(0, 235);
				text("FREQUENCY MIN > THAN FREQUENCY MAX", 280, 661);
				text("FREQ. MIN DEFINES CONTANT TIME INTERVAL", 280, 673);
				text("TO EXIT MODE INCREASE FREQ. MAX", 280, 697);


			textAlign(RIGHT);
		}
		
		
		if(special == 0)
		{
			fill(0, 235);
			textAlign(LEFT);
			text("ADDAC501 COMPLEX RANDOM DEMO", 50, 644);
			text("FOR DEMO PURPOSES ONLY OUTPUT 1 IS WORKING", 50, 668);
			text("MANUAL INPUTS ONLY", 50, 680);
			text("CLICK BOTTOM SWITCHES TO CHANGE MODES, QUANTIZED MODE IS DISABLED", 50, 707);
			text("MOVE KNOBS BY DRAGGING THEM", 50, 719);

			fill(255f, 0, 0, 205);
			if(potsPercentage[0] < 20)
			{
				text("HINT: TRY INCREASING THE VOLTAGE MAX KNOB", 50, 741);
			}

			if(potsPercentage[2] < 10)
			{
				text("HINT: TRY INCREASING THE FREQUENCY MAX KNOB", 50, 753);
			}
		}
		textAlign(RIGHT);

		String message = "";

		if(switches[6]){
			message = message + "FREE ";
		} else {
			message = message + "QUANTIZED ";
		}

		if(switches[5]){
			message = message + " RANDOM & ";
		} else {
			message = message + "BROWNIAN & ";
		}

		if(switches[7]){
			message = message + " RANDOM TIME INTERVAL";
		} else {
			message = message + " BROWNIAN TIME INTERVAL";
		}

		fill(255f, 0, 0, 205);


		text( message, 476, 620);
		fill(0);

	}
	/**
	 * drawPots turns drag deltas into the percentages that randomOps reads in the same frame.
	 * drawLeds runs before randomOps, so the LEDs show the gate and level from the previous frame.
	 */
	public void draw() {

		background(255);
		mouseUpdate();
		shape(panel, width/2, height/2 - 70);
		drawLeds();
		drawSwitches();
		drawPots();
		drawPercentages();
		drawOutputs();
		randomOps();
		drawModesText();
		
		
		// The white block starts at x 477, just past the output box's right edge (318 + 158 =
		// 476), hiding trace strokes that reach beyond it. The outlined rectangle frames the
		// message area.
		fill(255);
		noStroke();
		rect(477, 20, 100, rectHeight + 30);
		noFill();
		stroke(0);
		rect(40, 626, 437, 140);
	}

	public void mouseReleased()
	{
		isPotActive = false;
		potActive = 0;
	}

	/**
	 * Upward motion gives a positive speed, so a smoothed speed of 10 px adds 0.1 × 1.5π ≈ 0.47
	 * rad to the active knob; downward motion turns it back.
	 */
	public void mouseDragged()
	{

		if(isPotActive)
		{
			pots[potActive] = map(mouseSpeedVector.y, 0, 100, 0, potDiv);
		}

	}
	public void mousePressed()
	{
		checkPots();
		calculateSwitches();
	}

	/**
	 * Low-pass filters y (90 percent old plus 10 percent new), and speed.y is old minus new. With
	 * old 300 and the mouse at 200, y becomes 290 and the speed is 10. x is not filtered.
	 */
	public void mouseUpdate()
	{
		oldMouseVector.x = mouseVector.x;
		mouseVector.x = mouseX;
		mouseVector.y = (oldMouseVector.y * 0.9f) + mouseY * 0.1f;
		mouseSpeedVector.x = mouseVector.x - oldMouseVector.x;
		mouseSpeedVector.y = oldMouseVector.y - mouseVector.y;
		oldMouseVector.y = mouseVector.y;
	}


	/**
	 * drawThreshold first refreshes gatesThresh. When the timer expires, a new interval and target
	 * YY2 are chosen; on the other frames Y2 eases toward the target. Y2 then drives the sine
	 * pitches and the trace.
	 */
	public void randomOps()
	{
		pushMatrix();
		translate(rectsvs[0].x, rectsvs[0].y);
		drawThreshold();
		if(millis() > Time1 + timing) 
		{ 

			Time1 = millis();

			// In mode B the interval is fixed at frequency min (50 percent gives 1500 ms).
			// Otherwise it is frequency min plus a random 0 to (max − min − 1) percent, so min 10
			// and max 50 give 300 to 1470 ms.
			if(switches[7]){
				if(potsPercentage[3] > potsPercentage[2]){
					timing = (int)(map(potsPercentage[3], 0, 100, 0, 3000));
				} else { 
					timeRnd = (int) (random(potsPercentage[2] - potsPercentage[3]));
					timing = (int)(map(potsPercentage[3]+ timeRnd, 0, 100, 0, 3000));   
				}
			}
			else {
				timing = brownianTime(potsPercentage[3], potsPercentage[2]);
			}

			// When max exceeds min, the target is picked uniformly between them (switch 5 true) or
			// by a brownian walk; otherwise voltage min is held as a constant level.
			if(potsPercentage[0] > potsPercentage[1])
			{
				
				if(switches[5]){

					YY2 = rectHeight - map(random(potsPercentage[1], potsPercentage[0]), 0, 100, 0, rectHeight);
				} 
				else {


					YY2 = brownian(potsPercentage[1], potsPercentage[0]);
				}}
			else 
			{ 		
				YY2 =  rectHeight - map (potsPercentage[1], 0, 100, 0, rectHeight);	
			}

			// Side signals: a brownian walk scaled by voltage max, a normal sample around mid-box
			// with spread 100, and a gauss value computed from mouse y.
			Y1 = brownian(potsPercentage[0]*100);
			
			Y3 = (randomNormal() * 100) + rectHeight/2;

			Y4 = gauss((mouseY) / 1000.0f, (float) (X/rectWidth)/ 100) * 200;

			// Y2 here is still last frame's smoothed value, because smoothing skips the frame on
			// which the timer fires. Y2 of 0 (the top) gives full brightness, 255.
			ledsBright[0] = 255 - map(Y2, 0, rectHeight, 0.0f, 255f);
			if(Y2 < gatesThresh){
				ledsGate[0] = true;
			} else { 
				ledsGate[0] = false;
			}

		} else { // smoothes the signal
	
			if(potsPercentage[0] > potsPercentage[1]){
				// With smoothing s from knob 4, Y2 = target·(1 − s) + previous·s. With s 0.5,
				// target 100 and previous 300, Y2 is 200. At 100 percent Y2 stays frozen; at 0 it
				// jumps straight to the target.
				float smoothing = map(potsPercentage[4], 0, 100, 0,1);
				Y2 = ((YY2 * (1 - smoothing)) + (oldyY2 * smoothing));
				oldyY2 = Y2;
				
			} else {
				float smoothing = map(potsPercentage[4], 0, 100, 0,1);
				// In the constant-level case the target is voltage min's inverted y rather than
				// YY2, eased the same way.
				float currentYpoint = rectHeight - (int) (map(potsPercentage[1], 0, 100, 0, rectHeight));
				Y2 = ((currentYpoint * (1 - smoothing)) + (oldyY2 * smoothing));
				oldyY2 = Y2;
				
			}
			
			if(Y2 < gatesThresh){
				ledsGate[0] = true;
			} else { 
				ledsGate[0] = false;
			}
		
		}

		// freq runs from 880 Hz at the top (Y2 0) down to 60 Hz at the bottom, and freq1 from 220
		// Hz to 15 Hz. sine4 sits 1 Hz above sine, and sine2 and sine3 sit 4 and 5 Hz below freq1,
		// so each pair beats 1 Hz apart.
		float freq = map(Y2, 0, rectHeight, 880, 60);
		float freq1 = map(Y2, 0, rectHeight, 220, 15);
		sine.setFreq(freq);
		sine4.setFreq(freq + 1);
		
		sine2.setFreq(freq1 - 4);
		sine3.setFreq(freq1 - 5);

		fill(155);
		stroke(155);

		//--------------------------------------------------------------------------------Y1
		fill(0, 255, 0);
		stroke(0, 255, 0);

		//---------------------------------------------------------------------Y2
		fill(255, 0, 0);
		stroke(255, 0, 0);

		//---------------------------------------------------------------------Y3
		fill(255, 0, 255);
		stroke(255, 0, 255);

		oldY1 = Y1;
		oldY2 = Y2;
		oldY3 = Y3;
		oldY4 = Y4;

		calcs();
		drawTopBottom();
		popMatrix();
	}

	/**
	 * Advances the scan position, appends Y2 to the trail, and drops points beyond trails. It then
	 * draws the trail as a step plot whose alpha grows from the oldest point to the newest.
	 */
	public void calcs(){


		//----------------------------------------------------------------------------
		// ADD NEW POINT AT THE END OF THE ARRAYS AFTER X has incremented, if x hits edge it goes back to zero.
		//  REMOVE OLDEST POINT IN ARRAYS AS DRAWN TEH CORRECT NUMBER OF POINTS.
		//----------------------------------------------------------------------------.

		X += inc;

		// With inc 1, X runs from 0 to 158 and wraps to 0 on reaching 159.
		if (X>rectWidth) {
			X = 0;
		} 

		if ((trailPositionsX.size()) > trails){

			for (int i = trails; i < (trailPositionsX.size()); i++){
				trailPositionsX. remove(0);
				trailPositionsY. remove(0);
			}}
		// The stored x is the position from the previous call, since x takes X only after the
		// append.
		y = Y2;
		if ((trailPositionsX.size()) < trails) {

			trailPositionsX.add(new Float(x));
			trailPositionsY.add(new Float(y));
		} else {
			trailPositionsX.remove(0);
			trailPositionsY.remove(0);
			trailPositionsX.add(new Float(x));
			trailPositionsY.add(new Float(y));
		}

		x = X; 

		if (x > rectWidth + eDiam) { 
			x = -eDiam;

		}

		int trailsSize = trailPositionsX.size();

		for (int i = 0; i < trailsSize; i++ ) {
			// Alpha rises with the index: with 140 points, entry 70 gets 127.5, so older points
			// fade.
			float t = (i) * ( 255f/(trailPositionsX.size()));

			// Entry 0 is paired with the newest entry instead of a predecessor, drawing a 2 px
			// full-opacity stub at the newest point that marks the trace head.
			if (i == 0) {
				float pointX = (Float)trailPositionsX.get(i);
				float pointY = (Float)trailPositionsY.get(i);
				float prevX = (Float)trailPositionsX.get(trailsSize - 1 );
				float prevY = (Float)trailPositionsY.get(trailsSize - 1);

				fill(255f, 0, 0, t);
				stroke(255f, 0, 0, t);
				if (pointX>prevX){
					strokeWeight(2);
					stroke(255f, 0, 0, 255);
					line (prevX, prevY, prevX+inc, prevY);
					strokeWeight(1);
					stroke(255f, 0, 0, t);	
					line(pointX, prevY, pointX, pointY);
				} 
				else {

					strokeWeight(2);
					stroke(255f, 0, 0, 255);
					line (prevX, prevY, prevX+inc, prevY);

					strokeWeight(1);
				}

			}

			else 
			{
				float pointX = (Float)trailPositionsX.get(i);
				float pointY = (Float)trailPositionsY.get(i);
				float prevX = (Float)trailPositionsX.get(i-1);
				float prevY = (Float)trailPositionsY.get(i-1);

				fill(255f, 0, 0, t);
				noStroke();
				stroke(255f, 0, 0, t);
				// Each segment runs horizontally at the previous y, then vertically to the new y.
				// After x wraps, pointX is not greater, so only a one-step stub is drawn instead
				// of a line across the box.
				if (pointX>prevX){
					line(prevX, prevY, pointX, prevY);
					line(pointX, prevY, pointX, pointY);
				}  
				else{
					stroke(255f, 0, 0, t);
					line (prevX, prevY, prevX+inc, prevY);
				}
			}
		}

	}





	float SQRT2PI = sqrt(TWO_PI);
	// normal probability density with standard deviation sigma
	public float gauss (float x, float sigma) {
		// Example: x 0 and sigma 1 give 1/√(2π) ≈ 0.399.
		return exp(-(x * x) / (2 * sigma * sigma)) / (sigma * SQRT2PI);
	}

	/**
	 * Returns the population standard deviation of the first array_len elements and prints the
	 * mean; with array_len 0 the float divisions give NaN.
	 */
	public float stddev(float[] array, int array_len) {

		float sum = 0;
		float mean = 0;
		for (int i=0; i<array_len; i++)
			sum += array[i];
		mean = sum / array_len;
		println("mean is " + nf(mean,1,4));

		float sum_sq_diff = 0;
		for (int i=0; i<array_len; i++)
			sum_sq_diff += pow( (array[i] - mean), 2f );

		// divide by N for population sigma,
		// N-1 for sample standard deviation
		return sqrt( sum_sq_diff / (array_len) );
	}

	/**
	 * Marsaglia polar method: draws points in the square until one falls strictly inside the unit
	 * circle, then returns one standard normal sample. s starts at 2 only so the loop is entered.
	 */
	public float randomNormal() {
  float u = 1, v = 1, s = 2;
  while(s >= 1) {
    u = random(-1, 1);
    v = random(-1, 1);
    s = u * u + v * v;
  }
  return u * sqrt((-2 * log(s)) / s);
}

	/**
	 * Shifts the 2000-entry history left by one, then walks the last entry by a uniform step
	 * within ±maxStep, clamped to 0..rectHeight. Every call costs one full array shift.
	 */
	public float brownian(int maxStep){

		for (int i = 1; i<num; i++){

			ay[i-1] = ay[i];

		}
		ay[num-1] += random(-maxStep, maxStep); 
		ay[num-1] =constrain(ay[num-1], 0, rectHeight); 
		return  ay[num-1];

	}


	/**
	 * Runs the same walk as brownian(int) on its own history ay2, also clamped to 0..rectHeight.
	 */
	public float brownianNoConstrain(int maxStep){

		for (int i = 1; i<num; i++){

			ay2[i-1] = ay2[i];

		}
		ay2[num-1] += random(-maxStep, maxStep); 
		ay2[num-1] =constrain(ay2[num-1], 0, rectHeight); 
		return  ay2[num-1];

	}

	/**
	 * Launches the sketch by class name with a white window background.
	 */
	static public void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#FFFFFF", "addac501" });
	}
}
