/*
 * Registers JacksonConfiguration next to a second, plain ObjectMapper bean and checks that a
 * lookup by type still returns the JSR310NonNullObjectMapper, so that bean must win over the other
 * candidate. It then checks that dates are written as ISO text, that null fields are left out, and
 * that converting null yields null.
 */
package ch.qualario.rest.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class JacksonConfigurationTest
{
	public static class Event
	{
		public LocalDate day;

		public String note;
	}

	@Test
	void primaryMapperWritesIsoDatesLeavesNullsOutAndConvertsNull() throws Exception
	{
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext())
		{
			context.register(JacksonConfiguration.class);
			// With two ObjectMapper beans, getBean by type would be ambiguous unless the
			// configured mapper takes precedence.
			context.registerBean("plainMapper", ObjectMapper.class);
			context.refresh();

			ObjectMapper mapper = context.getBean(ObjectMapper.class);
			assertInstanceOf(JSR310NonNullObjectMapper.class, mapper);

			Event event = new Event();
			event.day = LocalDate.of(2026, 12, 24);
			// The note field is null, so it is absent; the date is written as a string rather than
			// a number array.
			assertEquals("{\"day\":\"2026-12-24\"}", mapper.writeValueAsString(event));
			assertNull(mapper.convertValue(null, Event.class));
		}
	}
}
