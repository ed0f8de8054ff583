/*
 * Tests BoolExpr: parse must consume the whole expression, and solve is checked against chosen
 * true ids while each id the resolver is asked for is recorded in order.
 */
package com.landator.managedbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BoolExprTest {
	private final List<String> resolved = new ArrayList<String>();

	/** Solves the expression with the ids in trueIds true and every other id false. */
	private boolean solve(String expression, String... trueIds) {
		BoolExpr expr = new BoolExpr();
		assertEquals(expression.length(), expr.parse(expression, 0));
		resolved.clear();
		// add always returns true, so the lambda records the id and then answers whether it is
		// among trueIds.
		return expr.solve(id -> resolved.add(id) && Arrays.asList(trueIds).contains(id));
	}

	@Test
	public void andNotOr() {
		assertTrue(solve("a & !(b | c)", "a"));
		assertFalse(solve("a & !(b | c)", "a", "c"));
		assertFalse(solve("a & !(b | c)"));
		// Even with a false, b and c are still resolved, so solve evaluates every operand instead
		// of stopping at the first false one.
		assertEquals(Arrays.asList("a", "b", "c"), resolved);
		assertTrue(solve("!!a", "a"));
	}

	@Test
	public void wordsPrecedenceAndNesting() {
		// "and" binds tighter than "or": a or (b and c) is true with only a true.
		assertTrue(solve("a or b and c", "a"));
		assertFalse(solve("(a or b) and c", "a"));
		assertTrue(solve("((a | b) & (c | !d))", "b"));
		// An id that begins with a keyword, such as "order", is read as one id.
		assertTrue(solve("order", "order"));
	}

	@Test
	public void dottedIds() {
		assertTrue(solve("cpu.fpu & !cpu.mmu", "cpu.fpu"));
		assertEquals(Arrays.asList("cpu.fpu", "cpu.mmu"), resolved);
	}

	@Test
	public void parseStopsAtAnUnopenedParenthesis() {
		BoolExpr expr = new BoolExpr();
		// Parsing stops before a ')' with no matching '(' and returns its index, 2; what was
		// parsed up to there is valid.
		assertEquals(2, expr.parse("a ),b", 0));
		assertTrue(expr.isValid());
		assertTrue(expr.solve(id -> true));
		BoolExpr or = new BoolExpr();
		// Here parsing stops at index 5, after "a | b", and the or is true because a is true.
		assertEquals(5, or.parse("a | b)", 0));
		assertTrue(or.solve(id -> id.equals("a")));
	}
}
