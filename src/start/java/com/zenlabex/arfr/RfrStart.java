package com.zenlabex.arfr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import console.StandInConsole;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on this machine: Robolectric hosts the real Rfr activity, and the stand-in
 * console on 127.0.0.1 (saved as the console to connect to) plays the lighting console. Prints
 * what the screens show. Run: mvn -q test -Dtest=RfrStart
 */
@RunWith(RobolectricTestRunner.class)
public class RfrStart {

	/** Saves the console at 127.0.0.1, launches Rfr and chooses that console in its chooser. */
	static Rfr launch(String savedPassword) {
		ArrayList<ConsoleConfiguration> consoleConfigurations = new ArrayList<ConsoleConfiguration>();
		consoleConfigurations.add(new ConsoleConfiguration("127.0.0.1", savedPassword, "Stage"));
		aRfr.storeConsoleConfigurations(consoleConfigurations, RuntimeEnvironment.getApplication());
		Rfr rfr = Robolectric.buildActivity(Rfr.class).setup().get();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return rfr;
	}

	/** Waits until the channel's parameters and their ranges have arrived. */
	static Rfr launchConnected() {
		Rfr rfr = launch("");
		pumpUntilRanges(rfr, null);
		return rfr;
	}

	/** Waits until the channel's parameters have been rebuilt since replaced was current, and have their ranges. */
	static void pumpUntilRanges(Rfr rfr, TcpClient.ParameterInfo replaced) {
		pumpUntil(() -> {
			TcpClient.ParameterInfo saturation = rfr.tcpClient.currentParameterInfo.get(TcpClient.parameterSaturation);
			return saturation != null && saturation != replaced && saturation.maxValue == 100;
		});
		// The results handed on before the ranges arrived are queued by now
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, as the device would, while the network thread works, until the condition holds. */
	static void pumpUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static String text(Rfr rfr, int id) {
		return ((TextView) rfr.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		StandInConsole console = new StandInConsole("Eos Stand-in.3.1", "", 3031);
		try {
			Rfr rfr = launchConnected();
			pumpUntil(() -> rfr.rfrTab.softKeyButtons[0].getText().length() > 1);
			System.out.println("Status:   " + rfr.getTitle());
			System.out.println("Channel:  " + text(rfr, EncoderTab.encodersIdStart + 1));
			StringBuilder line = new StringBuilder("Softkeys:");
			for (TextView softKey : rfr.rfrTab.softKeyButtons)
				line.append(" [").append(softKey.getText()).append("]");
			System.out.println(line);
			line = new StringBuilder("Encoders:");
			for (int i = 0; i < rfr.encoderTab.encodersMaxWheel; i++)
				line.append(" ").append(text(rfr, 1200 + i)).append("=").append(text(rfr, 1300 + i));
			System.out.println(line);
			System.out.println("Pan/Tilt: P: " + text(rfr, 1013) + " T: " + text(rfr, 1014) + " mode " + text(rfr, 1016));
			System.out.println("Color:    H: " + text(rfr, 1003) + " S: " + text(rfr, 1004));
			rfr.getTabHost().setCurrentTab(Rfr.tabCueList);
			pumpUntil(() -> rfr.maxItemInCueList != -1 && !rfr.tcpClient.currentCueInfo[0].cueLabel.startsWith("Calibrating"));
			System.out.println(text(rfr, R.id.cueListTabHeader) + ":");
			for (TcpClient.CueInfo cue : rfr.tcpClient.currentCueInfo)
				System.out.println("  " + cue.cueNumber + " " + cue.cueLabel + " " + cue.duration / 1000 + "s");
		} finally {
			console.stop();
		}
	}
}
