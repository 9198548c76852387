/*
 * Builds a Spring context from JacksonConfiguration only to obtain its ObjectMapper, then hands
 * that mapper to an anonymous RestClientTemplate whose protocol, host and port come from the four
 * command-line arguments. One GET is made, and the whole RestResponse is printed as JSON with the
 * same mapper.
 */
package ch.qualario.rest.example;

import ch.qualario.rest.domain.RestResponse;
import ch.qualario.rest.mapper.JacksonConfiguration;
import ch.qualario.rest.template.RestClientTemplate;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Plays the library's caller: GETs a path from a JSON service and prints the answer.
 * Arguments: protocol host port path, e.g. http localhost 8000 /item.json
 */
public class RestClientExample
{
	public static void main(String[] args) throws Exception
	{
		// Try-with-resources closes the context once the response is printed.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(JacksonConfiguration.class))
		{
			ObjectMapper mapper = context.getBean(ObjectMapper.class);
			RestClientTemplate client = new RestClientTemplate()
			{
				@Override
				protected String getProtocol()
				{
					return args[0];
				}

				@Override
				protected String getHost()
				{
					return args[1];
				}

				@Override
				protected int getPort()
				{
					// A non-numeric third argument throws NumberFormatException when the template
					// asks for the port.
					return Integer.parseInt(args[2]);
				}

				@Override
				protected String getUsername()
				{
					// No credentials are supplied; the template test shows that requests without a
					// username carry no Authorization header.
					return null;
				}

				@Override
				protected String getPassword()
				{
					return null;
				}

				@Override
				public ObjectMapper getObjectMapper()
				{
					return mapper;
				}
			};
			// Asking for Object lets Jackson map the body onto generic maps, lists and scalars, so
			// any JSON shape can be printed.
			RestResponse<Object> response = client.get(args[3], Object.class);
			System.out.println(mapper.writeValueAsString(response));
		}
	}
}
