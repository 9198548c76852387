/*
 * Extends Jackson's ObjectMapper with java.time support through JSR310Module. Null properties are
 * left out of written JSON, and dates are written as ISO-8601 strings rather than numeric
 * timestamps.
 */
package ch.qualario.rest.mapper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JSR310Module;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JSR310NonNullObjectMapper extends ObjectMapper
{
	private static final Logger LOGGER = LogManager.getLogger(JSR310NonNullObjectMapper.class);

	public JSR310NonNullObjectMapper()
	{
		super();

		LOGGER.info("Initializing custom jackson object mapper...");

		registerModule(new JSR310Module());
		setSerializationInclusion(JsonInclude.Include.NON_NULL);
		disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
	}

	/**
	 * Only adds a trace log naming the source class, or null, before the unchanged conversion.
	 */
	@Override
	protected Object _convert(Object fromValue, JavaType toValueType) throws IllegalArgumentException
	{
		LOGGER.trace("Converting " + (fromValue == null ? null : fromValue.getClass()) + " to " + toValueType.getClass());
		return super._convert(fromValue, toValueType);
	}
}
