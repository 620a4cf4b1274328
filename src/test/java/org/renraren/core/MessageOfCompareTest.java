/*
 * Pins MessageOfCompare.getResultForTea by version string: 0 gives ["0","0"], 3 gives ["0"], and
 * -1 gives a 15-entry feature list starting with 演示/USE. A non-numeric string throws
 * NumberFormatException.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.Peldetro.Tool.MessageOfCompare;

import org.junit.jupiter.api.Test;

/** 版本比较：同版本、较新的客户端、较旧的客户端 */
public class MessageOfCompareTest {

	@Test
	void answersByVersion() {
		MessageOfCompare compare = new MessageOfCompare();
		assertArrayEquals(new String[] { "0", "0" }, compare.getResultForTea("0"));
		assertArrayEquals(new String[] { "0" }, compare.getResultForTea("3"));
		String[] features = compare.getResultForTea("-1");
		assertEquals(15, features.length);
		assertEquals("演示/USE", features[0]);
		assertThrows(NumberFormatException.class, () -> compare.getResultForTea("x"));
	}
}
