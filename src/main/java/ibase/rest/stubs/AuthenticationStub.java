// Stand-in for the sign-in service: a token is the user id.
package ibase.rest.stubs;

import ibase.rest.api.authentication.v1.adapter.AuthenticationService;

public class AuthenticationStub implements AuthenticationService {

    @Override
    public String createToken(String userId, Object data, Object options) {
        return userId;
    }

    @Override
    public String parserToken(String token, Object options) {
        return token;
    }
}
