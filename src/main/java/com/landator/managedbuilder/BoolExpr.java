package com.landator.managedbuilder;

import com.landator.util.TskAssert;

import java.util.Stack;
import java.util.Vector;

/**
 * A class to resolve a boolean expression.  Useful to have expressions like:
 * (a or b) and !(c and (a or !b) or e) in the tool.xml
 * The operators are written like java (!, &, |), the words 'and' and 'or'
 * may be used instead of & and |
 */
public class BoolExpr {
	/**
	 * True only when the tokens so far form a complete expression with every parenthesis closed;
	 * each operator and '(' resets it.
	 */
	private boolean m_valid;
	private int m_parlevel;
	/**
	 * UNARY expects an operand, '(' or '!'; BINARY expects '&', '|' or ')'. Each append asserts
	 * the state it needs.
	 */
	private int m_state;
	private boolean m_exprend;
	private final int UNARY = 1;
	private final int BINARY = 2;

	class Token {
		boolean m_isoperator;
		char	m_operator;
		String	m_operand;
		int		m_precedence=0;

		public Token(String op) {
			m_isoperator=false;
			m_operand=op;
		}

		public Token(char c,int precedence) {
			m_isoperator=true;
			m_operator=c;
			m_precedence=precedence;
		}
	}
	
	/**
	 * interface definition to handle identifiers which are unknown to the extension itself
	 */
	public interface IResolver {
		/**
		 * resolve the identifier in the particular context of the user
		 * If the identifier does not seem to be known in your context then you
		 * generate an Assertion with an appropriate message and return FALSE
		 * @param id the identifier of interest
		 * @return true or false
		 */
		public boolean Resolve(String id);
	}

	/**
	 * Vector is refilled with tokens in RPN (Reverse Polish Notation)
	 * The two elements of the object allow to decide between an
	 * operator or an operand. (without the need for extra exceptions)
	 */
	public Vector<Token> m_rpn;
	/**
	 * Vector is filled with tokens which are used as a stack
	 * so they will be available later in the proper priority
	 */
	public Vector<Token> m_operators;
	
	/**
	 * constructor
	 * rpn is the vector that holds the tokens not only the operators and the operands
	 * so we need two helper objects: a queue and a stack
	 */
	public BoolExpr() {
		m_valid=false;
		m_exprend=false;
		m_state=UNARY;
		m_rpn = new Vector(10);
		m_operators = new Vector(10);
		m_parlevel=0;	// to track unbalanced ( and )
	}

	/**
	 * get an identifier starting at position i in the String s
	 * @param s the source string
	 * @param i the position of interest
	 * @return the identifier found
	 */
	public String getId(String s,int i) {
		TskAssert.isTrue(i<s.length(), "Missing identifier");
		char c=s.charAt(i);
		StringBuffer sb = new StringBuffer();
		// Leading whitespace is skipped; the loop stops at the last character so charAt never runs
		// past the end.
		while (Character.isWhitespace(c)&& i<(s.length()-1)) {
			i++;
			c=s.charAt(i);
		};
		TskAssert.isTrue(i<s.length(), "Missing identifier");
		TskAssert.isTrue(Character.isJavaIdentifierStart(c),"invalid identifier in expression");
		do {
			// stop on parentheses, operators and whitespace; dots belong to the identifier
			c=s.charAt(i);
			// Dots are accepted inside the name, so cpu.fpu is one identifier; the first character
			// must still be an identifier start.
			boolean acceptDot=(c=='.');
			if (Character.isJavaIdentifierPart(c) || acceptDot) {
				// include this character in the identifier
				sb.append(c);
				i++;
				if (i<s.length()) continue; // continue to look at next char
				// at the end of the string we stop
			}
			break;
		} while (true);
		return sb.toString();
	};

	/**
	 * parse the given expression starting at place i in the string
	 * @param s the source string
	 * @param i the place at which to start
	 * @return the index at which we stopped the parsing
	 */
	int parse(String s,int i) {
		// A ')' that would drive this count below zero ends the parse at that character, leaves it
		// unconsumed and returns its index.
		int parlevel=0;	// nesting level of the parentheses seen by the parser
		while (i<s.length() && !m_exprend) {
			char c=s.charAt(i);
			if (Character.isWhitespace(c)) i++;
			else
			switch (c) {
			case '(':
			case ')':
			case '!':
			case '&':
			case '|':
				if (c=='(')	parlevel++;
				else
				if (c==')') parlevel--;
				if (parlevel<0) {
					m_exprend=true;
					break;
				}
				append(c);
				i++;
				break;
			default:
				if (Character.isJavaIdentifierStart(c)) {
					// getId returns the whole word, so only the exact words 'or' and 'and' become
					// operators; 'order' stays an identifier.
					String id=getId(s,i);;
					i+=id.length();
					if (id.equals("or")) append('|');
					else
					if (id.equals("and")) append('&');
					else
					append(id);
					break;
				}
				else {
					// Any other character, e.g. a digit or '=', ends the expression at this index.
					m_exprend=true;
					break;
				}
			};
		};
		// Also when parsing stopped early, so no pending operator stays on the stack.
		finish();	// we need to close the rpn representation
		return i;
	};

	/**
	 * append an operand token to the rpn table and set the
	 * automaton in BINARY mode (operand followed by operator)
	 * valid is true when an operand comes in with every parenthesis closed,
	 * and it may stay that way when the )) part of an expression
	 * a(a2)) is valid but a(a2 is not
	 * @param operand the operand identifier
	 */
	void append(String operand) {
		// Two operands in a row, as in 'a b', fail this assertion.
		TskAssert.isTrue(m_state==UNARY);
		m_rpn.add(new Token(operand));
		m_state=BINARY;
		m_valid=(m_parlevel==0);
	};

	/**
	 * append an operator token to the rpn table and set the
	 * automaton in UNARY mode (operator followed by operand)
	 * valid is almost always false at this place. Examples
	 *     (			not valid
	 *     !			not valid
	 *     operand ()	not valid
	 *     operand			valid
	 * Furthermore valid is only true when all parentheses are closed
	 * (a) valid
	 * (a(ab)) invalid
	 * @param operator the operator
	 */
	void append(char operator) {
		if (operator=='(') {
			m_valid=false;
			m_parlevel++;
			TskAssert.isTrue(m_state==UNARY);
			// Precedence 1 is below '|' (2) and '&' (3), so binary operators never pop a '(' off
			// the stack; only ')' and finish remove it.
			m_operators.add(new Token(operator,1));
			return;
		}
		if (operator==')') {
			// A ')' with no open '(' closes the expression instead of failing.
			if (m_parlevel==0) { finish(); m_exprend=true; return; }
			m_parlevel--;
			// the expression is only valid when all parentheses are closed
			m_valid=(m_parlevel==0);
			TskAssert.isTrue(m_parlevel>=0 && m_state==BINARY,m_parlevel<0?"unbalanced ')'":"unexpected ')'");
			m_state=BINARY;
			// move operators from the stack to the queue till a ( token appears
			while(!m_operators.isEmpty() && m_operators.lastElement().m_operator!='(') {
				m_rpn.add(m_operators.lastElement());
				m_operators.removeElementAt(m_operators.size()-1);
			}
			// also remove the ( token from the stack (if it was there)
			if (!m_operators.isEmpty())
				m_operators.removeElementAt(m_operators.size()-1);
			return; // we cannot touch the precedence code from below
		}
		// now dealing with ! and | and &
		// ! is unary and has the highest precedence
		int precedence;
		if (operator=='!') {
			// Highest precedence, so '!' binds tighter than '&' and '|': '!a & b' becomes a ! b &.
			precedence=9;
			m_valid=false;
			TskAssert.isTrue(m_state==UNARY,"error in expression");
		}
		else
		if (operator=='&') {
			precedence=3;
			m_valid=false;
			TskAssert.isTrue(m_state==BINARY,"error in expression");
			m_state=UNARY;
		}
		else
		if (operator=='|'){
			precedence=2;
			m_valid=false;
			TskAssert.isTrue(m_state==BINARY,"error in expression");
			m_state=UNARY;
		}
		else {
			precedence=0;
			TskAssert.isTrue(false,"Unknown operator in expression");
		};
		Token t = new Token(operator,precedence);
		// move operators with higher priority on the stack to the queue; a '!' waits for its operand
		while(operator!='!' && !m_operators.isEmpty() && m_operators.lastElement().m_precedence>=precedence) {
			m_rpn.add(m_operators.lastElement());
			m_operators.removeElementAt(m_operators.size()-1);
		}
		// lastly push new operator on the stack
		m_operators.add(t);
	};
	
	/**
	 * evaluate the expression from left to right, we don't care about the proper precedence
	 * because that is already incorporated in the rpn representation.
	 * @param resolver the resolver class instance
	 * @return the value of the expression
	 */
	public boolean solve(IResolver resolver) {
		// The resolver is called once per operand token, in left-to-right order. An empty rpn
		// table makes the final pop throw EmptyStackException.
		Stack s = new Stack();
		for (int i=0;i<m_rpn.size();i++) {
			Token t = m_rpn.elementAt(i);
			if (t.m_isoperator) {
				char op=t.m_operator;
				if (op=='!') {
					// unary
					s.push(!(Boolean)s.pop());
					continue;
				}
				if (op=='&') {
					// Non-short-circuit & and | so both operands are always popped and the stack
					// stays aligned.
					s.push((Boolean)s.pop() & (Boolean)s.pop());
					continue;
				}
				else {
					s.push((Boolean)s.pop() | (Boolean)s.pop());
					continue;
				}
			}
			else {
				// operand: push its resolved value on the stack
				s.push(resolver.Resolve(t.m_operand));
			}
		}
		// after the complete evaluation of the rpn list
		// we should have one element left
		return (Boolean)s.pop();
	}

	/**
	 * close the expression by adding all operators accumulated so far on the
	 * stack to the queue
	 */
	public void finish() {
		// The stack is drained top first, so operators pushed later are applied first.
		while(!m_operators.isEmpty()) {
			Token t=m_operators.lastElement();
			// don't add the ( or ) ever to the rpn table, these are fruit from unbalanced expressions
			if (t.m_operator!=')' && t.m_operator!='(')
				m_rpn.add(t);
			m_operators.removeElementAt(m_operators.size()-1);
		};
	};

	public boolean isValid() { return m_valid; };
}
