package unnamed;

/**
 * Stand-in for the phone operator's billing service, which cannot be had here. It charges
 * nothing and answers unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
public final class Billing {


	private static boolean paid;


	/**
	 * Asks to charge fee n; true only when the charge was paid.
	 */
	public static boolean charge(int fee) {
		System.out.println("Billing.charge(" + fee + "): " + (paid ? "paid" : "unpaid"));
		return paid;
	}

	public static void setPaid(boolean paid) {
		Billing.paid = paid;
	}

}
