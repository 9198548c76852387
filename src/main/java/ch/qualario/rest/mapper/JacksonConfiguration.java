/*
 * Publishes the custom mapper as the primary ObjectMapper bean, so Spring injects it wherever one
 * is required without a qualifier.
 */
package ch.qualario.rest.mapper;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class JacksonConfiguration
{
	@Primary
	@Bean
	public ObjectMapper objectMapper()
	{
		return new JSR310NonNullObjectMapper();
	}
}
