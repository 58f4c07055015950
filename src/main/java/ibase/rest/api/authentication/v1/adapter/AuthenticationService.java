/*
 * Contract for issuing a token for a user and reading it back.
 */
package ibase.rest.api.authentication.v1.adapter;

public interface AuthenticationService {

    String createToken(String userId, Object data, Object options);

    String parserToken(String token, Object options);
}
