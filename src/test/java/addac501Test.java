/*
 * Drives one live Processing sketch from the JUnit thread and checks its knobs, switches, output
 * levels, gate LEDs, text and sound. Test code never touches the sketch's drawing state directly.
 * It queues Callables on onFrame, and Probe runs them on the animation thread after a frame is
 * drawn. Mouse input goes through postEvent, so the sketch's own handlers see it. The jobs share
 * the knob settings each one leaves behind, so their name order matters. The rule tests call
 * helpers on a second instance and read or set its fields directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.core.PVector;
import processing.event.MouseEvent;

/**
 * One sketch for the whole run, started as main starts it and driven by mouse events as
 * Processing's own listener posts them. The jobs run in name order; quit runs last. The rules
 * run on a second sketch that is never started.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class addac501Test {

	/**
	 * Shared by every job in turn, so a knob set in one job carries into the next unless that job
	 * resets it.
	 */
	static addac501 sketch;
	/**
	 * This instance is never started, so no frames run on it and its helpers are called straight
	 * from the test thread.
	 */
	static addac501 rules;
	/**
	 * Written by the test thread and drained by the animation thread, which is why it is a
	 * concurrent queue.
	 */
	static final ConcurrentLinkedQueue<Runnable> onFrame = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * Volatile because the animation thread writes it and frames() polls it from the test thread.
	 */
	static volatile int drawn;
	/**
	 * Filled and cleared only on the animation thread; the test thread sees it only through a copy
	 * made inside onSketch.
	 */
	static final List<String> texts = new ArrayList<String>();

	/** Registered for "draw": runs the calls queued before it on the animation thread, after the frame. */
	public static class Probe {
		public void draw() {
			drawn++;
			// The size is taken first, so a task queued while the loop runs waits for the next
			// frame instead of extending this one.
			for (int n = onFrame.size(); n > 0; n--) onFrame.poll().run();
		}
	}

	/** The recorder the sketch mirrors its drawing to, keeping the texts it draws. */
	public static class TextLog extends PGraphicsJava2D {
		public void text(String str, float x, float y) {
			texts.add(str);
			super.text(str, x, y);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		sketch = new addac501();
		sketch.registerMethod("draw", new Probe());
		// The name after the flag is the sketch's class name, and passing the instance makes
		// Processing start this object rather than build a new one.
		PApplet.runSketch(new String[] { "--bgcolor=#FFFFFF", "addac501" }, sketch);
		// Waits up to about ten seconds for the first frame; width and height are only final once
		// setup has run.
		for (int i = 0; i < 1000 && drawn == 0; i++) Thread.sleep(10);
		onSketch(() -> {
			// A TextLog is created by class name and mirrors every later draw call, so text()
			// calls land in texts.
			sketch.beginRecord(sketch.createGraphics(sketch.width, sketch.height, TextLog.class.getName()));
			return null;
		});
		frames(10);
		rules = new addac501();
	}

	static <T> T onSketch(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		onFrame.add(task);
		// Blocks up to ten seconds; an exception inside call comes back as an ExecutionException,
		// and a sketch that stops drawing gives a TimeoutException.
		return task.get(10, TimeUnit.SECONDS);
	}

	static void frames(int n) throws Exception {
		// Counts from whatever frame is current, so frames(60) means sixty more draws after the
		// call, not frame sixty.
		int end = drawn + n;
		while (drawn < end) Thread.sleep(2);
	}

	static List<String> frameTexts() throws Exception {
		// Clearing on the animation thread avoids racing the recorder; the copy is taken at least
		// one full frame later, so a whole frame's texts are in it.
		onSketch(() -> { texts.clear(); return null; });
		frames(1);
		return onSketch(() -> new ArrayList<String>(texts));
	}

	/** The red of a drawn pixel; call it on the animation thread. */
	static int red(PVector at) {
		// get returns ARGB, so shifting by 16 and masking with 0xFF leaves the red byte, 0 to 255.
		return sketch.get((int) at.x, (int) at.y) >> 16 & 0xFF;
	}

	static void mouse(int action, float x, float y) {
		// postEvent queues the event and Processing handles it on the animation thread; the native
		// event is null, no modifiers are held, and the click count is 1.
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, (int) x, (int) y, PApplet.LEFT, 1));
	}

	/** Moves there and holds still while mouseUpdate eases the sketch's y to it. */
	static void moveTo(PVector at) throws Exception {
		mouse(MouseEvent.MOVE, at.x, at.y);
		frames(60);
	}

	static void click(PVector at) throws Exception {
		moveTo(at);
		mouse(MouseEvent.PRESS, at.x, at.y);
		mouse(MouseEvent.RELEASE, at.x, at.y);
		mouse(MouseEvent.CLICK, at.x, at.y);
		// Two frames let the click handler and the redraw that follows it run before the caller
		// reads state.
		frames(2);
	}

	/** Presses at a point and drags up (way 1) or down (-1), 2 px a frame, until knob reads target. */
	static void drag(PVector at, int way, int knob, int target) throws Exception {
		moveTo(at);
		mouse(MouseEvent.PRESS, at.x, at.y);
		// With way 1, knob reading 10 and target 30, (30 − 10) × 1 = 20 > 0, so dragging goes on;
		// at 30 or above the product is at most 0 and the loop stops. The 100-step cap ends a drag
		// on a point that moves no knob.
		for (int n = 0; n < 100 && (target - sketch.potsPercentage[knob]) * way > 0; n++) {
			// Each step aims 20 px past the eased mouseVector.y, up for way 1 since screen y falls
			// upward, so the knob can overshoot the target a little.
			mouse(MouseEvent.DRAG, at.x, sketch.mouseVector.y - 20 * way);
			frames(1);
		}
		mouse(MouseEvent.RELEASE, at.x, at.y);
		frames(2);
	}

	static void setKnob(int knob, int target) throws Exception {
		// An equal reading skips the drag entirely, and the direction comes from which side of the
		// reading the target lies.
		if (target != sketch.potsPercentage[knob])
			drag(sketch.pvs[knob], target > sketch.potsPercentage[knob] ? 1 : -1, knob, target);
	}

	static float level(int percent) {
		// Maps a percentage onto the 400 px output scale with 0 at the top, e.g. 25 gives 400 −
		// 100 = 300 and 100 gives 0; the int cast truncates as the sketch does.
		return 400 - (int) PApplet.map(percent, 0, 100, 0, 400);
	}

	@Test
	public void job01Start() throws Exception {
		assertEquals(515, sketch.width);
		assertEquals(780, sketch.height);
		assertArrayEquals(new int[] { 100, 0, 25, 0, 0 }, sketch.potsPercentage);
		assertEquals(4, sketch.out.signalCount());
		assertTrue(sketch.out.hasSignal(sketch.sine) && sketch.out.hasSignal(sketch.sine2)
				&& sketch.out.hasSignal(sketch.sine3) && sketch.out.hasSignal(sketch.sine4));
		assertTrue(frameTexts().containsAll(Arrays.asList("OUTPUT 1", "MAX", "MIN", "MESSAGE BOX",
				"FREE  RANDOM &  RANDOM TIME INTERVAL")));
	}

	@Test
	public void job02Knobs() throws Exception {
		setKnob(1, 30);
		int raised = sketch.potsPercentage[1];
		assertTrue(raised >= 30 && raised < 40);
		// 2.55 is 255/100, so a knob at 30 should light its LED red near 76, within 4.
		assertEquals(raised * 2.55f, onSketch(() -> red(sketch.l2)), 4);
		setKnob(1, 10);
		assertTrue(sketch.potsPercentage[1] <= 10);
		assertEquals(sketch.potsPercentage[1] * 2.55f, onSketch(() -> red(sketch.l2)), 4);

		int[] before = sketch.potsPercentage.clone();
		// (250, 700) lies on no knob, so a full drag there must leave every reading unchanged.
		drag(new PVector(250, 700), 1, 1, 99);
		assertArrayEquals(before, sketch.potsPercentage);
	}

	@Test
	public void job03Switches() throws Exception {
		// Clicks switches 5 to 7 once; the next clicks on 5, 7, 6 and 0 are expected to leave all
		// eight switches on.
		for (int i = 5; i < 8; i++) click(sketch.svs[i]);
		assertTrue(frameTexts().contains("QUANTIZED BROWNIAN &  BROWNIAN TIME INTERVAL"));
		click(sketch.svs[5]);
		click(sketch.svs[7]);
		assertTrue(frameTexts().contains("QUANTIZED  RANDOM &  RANDOM TIME INTERVAL"));
		click(sketch.svs[6]);
		click(sketch.svs[0]);
		assertTrue(Arrays.equals(new boolean[] { true, true, true, true, true, true, true, true }, sketch.switches));
		assertTrue(frameTexts().contains("FREE  RANDOM &  RANDOM TIME INTERVAL"));
	}

	@Test
	public void job04Output() throws Exception {
		setKnob(0, 80);
		setKnob(1, 30);
		frames(60);
		int max = sketch.potsPercentage[0], min = sketch.potsPercentage[1];
		int freqMax = sketch.potsPercentage[2], freqMin = sketch.potsPercentage[3];
		Set<Float> chosen = new HashSet<Float>();
		for (int i = 0; i < 180; i++) {
			float[] now = onSketch(() -> new float[] { sketch.YY2, sketch.timing, sketch.Y2,
					(Float) sketch.trailPositionsY.get(sketch.trailPositionsY.size() - 1) });
			// With max 80 and min 30 the bounds are level(80) = 80 and level(30) = 280, so a
			// higher percentage means a smaller y.
			assertTrue(now[0] >= level(max) - 1 && now[0] <= level(min) + 1);
			assertTrue(now[1] >= freqMin * 30 && now[1] <= freqMax * 30);
			// The newest trail point must be the Y2 just computed.
			assertEquals(now[2], now[3], 0);
			chosen.add(now[0]);
		}
		assertTrue(chosen.size() > 2);

		// Y2 eases toward YY2 by the smooth knob between new levels, and holds still when one is chosen.
		setKnob(4, 50);
		float smooth = sketch.potsPercentage[4] / 100f;
		float[] last = null;
		for (int i = 0; i < 120; i++) {
			float[] now = onSketch(() -> new float[] { sketch.frameCount, sketch.Time1, sketch.Y2, sketch.YY2 });
			if (last != null && now[0] == last[0] + 1)
				assertEquals(now[1] == last[1] ? now[3] * (1 - smooth) + last[2] * smooth : last[2], now[2], 0.01f);
			last = now;
		}
		setKnob(4, 0);
	}

	@Test
	public void job05Gate() throws Exception {
		setKnob(0, 80);
		setKnob(1, 20);
		int max = sketch.potsPercentage[0], min = sketch.potsPercentage[1];
		// With max 80 and min 20: (80 − 20) / 2 + 20 = 50, and level(50) = 200, so the gate is
		// open while Y2 is above the midpoint on screen, below 200 px.
		int threshold = (int) level((max - min) / 2 + min);
		Set<Boolean> seen = new HashSet<Boolean>();
		float[] last = null;
		for (int i = 0; i < 600 && seen.size() < 2; i++) {
			float[] now = onSketch(() -> new float[] { sketch.frameCount, sketch.gatesThresh, sketch.Y2,
					sketch.ledsGate[0] ? 1 : 0, red(sketch.l8), red(sketch.l9) });
			assertEquals(threshold, now[1], 0);
			assertEquals(now[2] < threshold, now[3] == 1);
			// drawLeds runs before randomOps, so the LEDs show the last frame's gate.
			if (last != null && now[0] == last[0] + 1) {
				// LED l8 shows red when the previous frame's gate was open, and l9 when it was
				// shut.
				assertEquals(last[3] == 1, now[4] > 200 && now[5] < 50);
				assertEquals(last[3] == 0, now[5] > 200 && now[4] < 50);
			}
			seen.add(now[3] == 1);
			last = now;
		}
		assertEquals(2, seen.size());
	}

	@Test
	public void job06SpecialModeA() throws Exception {
		setKnob(0, 30);
		setKnob(1, 60);
		frames(60);
		// Min set above max is expected to hold the output still at level(60) = 160, giving
		// brightness 255 − 102 = 153.
		assertEquals(level(sketch.potsPercentage[1]), sketch.Y2, 0);
		assertEquals(level(sketch.potsPercentage[1]), sketch.YY2, 1);
		assertEquals(255 - PApplet.map(sketch.Y2, 0, 400, 0, 255), sketch.ledsBright[0], 0.5f);
		assertTrue(frameTexts().containsAll(Arrays.asList("SPECIAL MODE A", "VOLTAGE MIN DEFINES CONTANT VOLTAGE")));
	}

	@Test
	public void job07SpecialModeB() throws Exception {
		setKnob(2, 20);
		setKnob(3, 40);
		int freqMin = sketch.potsPercentage[3];
		frames(150);
		// FREQ. MAX below FREQ. MIN is expected to fix the interval at 40 × 30 = 1200, with switch
		// 7 either way.
		assertEquals(freqMin * 30, sketch.timing, 1);
		assertTrue(frameTexts().containsAll(Arrays.asList("SPECIAL MODE B", "FREQ. MIN DEFINES CONTANT TIME INTERVAL")));
		click(sketch.svs[7]);
		frames(150);
		assertEquals(freqMin * 30, sketch.timing, 1);
		click(sketch.svs[7]);
		setKnob(3, 0);
	}

	@Test
	public void job08Sound() throws Exception {
		setKnob(0, 30);
		setKnob(1, 60);
		frames(30);
		float y = level(sketch.potsPercentage[1]);
		// level(60) = 160 gives 880 − 160 × 820 / 400 = 552 Hz and 220 − 160 × 205 / 400 = 138 Hz.
		float freq = PApplet.map(y, 0, 400, 880, 60), freq1 = PApplet.map(y, 0, 400, 220, 15);
		assertEquals(freq, sketch.sine.frequency(), 0.1f);
		assertEquals(freq + 1, sketch.sine4.frequency(), 0.1f);
		assertEquals(freq1 - 4, sketch.sine2.frequency(), 0.1f);
		assertEquals(freq1 - 5, sketch.sine3.frequency(), 0.1f);
		float[] mix = sketch.out.mix.toArray();
		Thread.sleep(200);
		// A mix buffer that changes within 200 ms shows audio is still being produced.
		assertFalse(Arrays.equals(mix, sketch.out.mix.toArray()));
	}

	@Test
	public void job09Quit() throws Exception {
		sketch.stop();
		float[] mix = sketch.out.mix.toArray();
		Thread.sleep(200);
		// After stop the buffer must stay identical, so no more audio is being produced.
		assertArrayEquals(mix, sketch.out.mix.toArray(), 0);
	}

	@Test
	public void job10Helpers() {
		int n = rules.noteInterval;
		int[] snapped = { 0, 0, 2, 2, 4, 4, 4, 7, 7, 9, 9, 9 };
		for (int step = 0; step < 24; step++)
			assertEquals((step / 12 * 12 + snapped[step % 12]) * n, rules.quantizer(step * n + n / 2));

		// The mean is 5, and the squared deviations sum to 32; 32 / 8 = 4 and √4 = 2, so the
		// divisor is the count, not count − 1.
		assertEquals(2, rules.stddev(new float[] { 2, 4, 4, 4, 5, 5, 7, 9 }, 8), 1e-6);
		assertEquals(Math.exp(-0.5) / Math.sqrt(2 * Math.PI), rules.gauss(1, 1), 1e-6);
		rules.randomSeed(1);
		float[] normal = new float[20000];
		for (int i = 0; i < normal.length; i++) normal[i] = rules.randomNormal();
		// A fixed seed makes 20000 draws repeatable, and their spread must come out near 1.
		assertEquals(1, rules.stddev(normal, normal.length), 0.03);

		float last = rules.brownianNoConstrain(0);
		for (int i = 0; i < 200; i++) {
			float next = rules.brownianNoConstrain(100);
			// Each call must have shifted the previous result into ay2[num − 2].
			assertEquals(last, rules.ay2[rules.num - 2], 0);
			assertTrue(Math.abs(next - last) <= 100 && next >= 0 && next <= 400);
			last = next;
		}
	}

	@Test
	public void ruleBrownianClampsAndInverts() {
		rules.brownVal = 25;
		// With both bounds 25, brownVal stays 25 and the result is level(25) = 300.
		assertEquals(300, rules.brownian(25, 25));
		// A step past either bound sets brownVal to that bound; a twin with the same seed gives the steps.
		PApplet twin = new PApplet();
		twin.randomSeed(3);
		rules.randomSeed(3);
		Set<Float> clamped = new HashSet<Float>();
		for (int i = 0; i < 500; i++) {
			float before = rules.brownVal;
			// The twin draws random(60) in step with rules, which only holds if brownian makes
			// exactly one such draw per call; steps run from −30 to 29.
			int step = (int) twin.random(60) - 30;
			int y = rules.brownian(20, 80);
			assertEquals(PApplet.constrain(before + step, 20, 80), rules.brownVal, 0);
			assertEquals(400 - (int) PApplet.map(rules.brownVal, 0, 100, 0, 400), y);
			if (before + step < 20 || before + step > 80) clamped.add(rules.brownVal);
		}
		// Two distinct clamped values mean both 20 and 80 were reached.
		assertEquals(2, clamped.size());
	}

	@Test
	public void ruleBrownianTime() {
		// 1200 is 40 × 30.
		assertEquals(1200, rules.brownianTime(40, 10));
		rules.TIMEdel = 0;
		Set<Integer> walk = new HashSet<Integer>();
		for (int i = 0; i < 100; i++) {
			int t = rules.brownianTime(10, 50);
			// 300 and 1500 are 10 × 30 and 50 × 30.
			assertTrue(t >= 300 && t <= 1500);
			walk.add(t);
		}
		assertTrue(walk.size() > 10);
	}

	@Test
	public void ruleHitTestMissesOnTheEdge() {
		// The point at distance exactly 5 misses, while (3, 3.9) at about 4.92 hits, so the bound
		// is strict.
		assertFalse(rules.hitTest(new PVector(0, 0), new PVector(3, 4), 4, 1));
		assertTrue(rules.hitTest(new PVector(0, 0), new PVector(3, 3.9f), 4, 1));
	}
}
