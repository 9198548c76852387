/*
 * Drives one RestResponse through alternating buildSuccess and buildError calls and checks that
 * each build overwrites everything the previous one left: the success flag, code, message, message
 * params and data. The success flag follows which builder ran, not the code. Example:
 * buildError(200, "odd") still reports isSuccess false with code 200.
 */
package ch.qualario.rest.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RestResponseTest
{
	@Test
	void everyBuildMethodResetsAllFiveFields()
	{
		RestResponse<String> response = new RestResponse<>();
		String[] params = { "id" };

		// The three-argument error sets params that the later builds must clear.
		response.buildError(404, "missing", params);
		assertFalse(response.isSuccess());
		assertArrayEquals(params, response.getMessageParams());

		response.buildSuccess("data");
		assertTrue(response.isSuccess());
		assertEquals(200, response.getCode());
		assertNull(response.getMessage());
		assertNull(response.getMessageParams());
		assertEquals("data", response.getData());

		// An error built with code 200 must still read as a failure.
		response.buildError(200, "odd");
		assertFalse(response.isSuccess());
		assertEquals(200, response.getCode());
		assertEquals("odd", response.getMessage());
		assertNull(response.getData());

		// The two-argument error must drop the params left by the three-argument one.
		response.buildError(500, "failed", params);
		response.buildError(500, "failed");
		assertNull(response.getMessageParams());

		response.buildSuccess();
		assertNull(response.getMessage());
		assertNull(response.getMessageParams());

		// The no-argument success must clear data set by the one before it.
		response.buildSuccess("data");
		response.buildSuccess();
		assertNull(response.getData());

		response.buildSuccess("data");
		response.buildError(500, "failed", params);
		assertNull(response.getData());
	}
}
