/*
 * Holds two comparable values that are ordered by a first and then by b. equals and hashCode
 * accept null components, but compareTo calls compareTo on this pair's components, so a null there
 * throws NullPointerException.
 */
package se.valtatix.commons.util;

public class Pair<A extends Comparable<? super A>, B extends Comparable<? super B>> implements Comparable<Pair<? extends A, ? extends B>>
{

	public final A a;
	public final B b;

	public Pair(A a, B b)
	{
		super();
		this.a = a;
		this.b = b;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (obj instanceof Pair<?, ?>)
		{
			Pair other = (Pair) obj;
			// Only the components are compared, so pairs with equal components are equal whatever
			// their declared generic types.
			return (java.util.Objects.equals(a, other.a) && java.util.Objects.equals(b, other.b));
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int hash = 1;
		// Uses the same component fields as equals, so equal pairs always hash the same.
		hash = prime * hash + ((a == null) ? 0 : a.hashCode());
		return prime * hash + ((b == null) ? 0 : b.hashCode());
	}
	
	@Override
	public int compareTo(Pair<? extends A, ? extends B> o)
	{
		final int aCompareTo = a.compareTo(o.a);
		// For example, (1,"b") sorts before (2,"a"), and (1,"a") before (1,"b").
		return aCompareTo == 0 ? b.compareTo(o.b) : aCompareTo;
	}
	
	@Override
	public String toString()
	{
		return "Pair, a: " + a + ", b: " + b;
	}


}
