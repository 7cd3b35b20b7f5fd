package solvinix.com;

// SKELETON: to be filled (issue 4)
public class cccx implements Runnable {
	public static int RunOut = -1;

	public cccx(String train, int prefix, int all) {
		RunOut = -1;
	}

	public void run() {
		RunOut = 0;
	}
}
