/*
 * Builds a JWT signed with HMAC-SHA256 from the given secret, issued now and expiring five minutes
 * later.
 */
package com.et.ae;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public class JwtTokenPreProcesser {
	
	public static String generateToken(String secret) {
		Instant now = Instant.now();
		return JWT.create()
				.withIssuedAt(now)
				.withExpiresAt(now.plus(5, ChronoUnit.MINUTES))
				.sign(Algorithm.HMAC256(secret));
	}
}
