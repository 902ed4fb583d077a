package com.valrora.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for amounts (doubles go through BigDecimal to avoid binary rounding errors).
 * Boxed and int arguments of callers reach these methods by unboxing and widening.
 */
public class CurrencyCalc {

	/** default scale of a division */
	private static final int DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		// valueOf goes through the double's shortest decimal string, so add(0.1, 0.2) gives 0.3,
		// not 0.30000000000000004.
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double div(double v1, double v2) {
		return div(v1, v2, DIV_SCALE);
	}

	/** v1 / v2 rounded half-up to the given number of decimals */
	public static double div(double v1, double v2, int scale) {
		// A zero v2 throws ArithmeticException. For example, div(2, 3, 2) returns 0.67.
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
	}
}
