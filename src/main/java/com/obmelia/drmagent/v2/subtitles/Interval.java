/*
 * Represents a mutable time range whose start and end are both inclusive, ordered by its end
 * value. The containment and position checks read the two fields directly, and equals and hashCode
 * use both fields.
 */
package com.obmelia.drmagent.v2.subtitles;

public class Interval implements Comparable<Interval>
{

	/**
	 * Sentinel whose start and end are both Long.MIN_VALUE.
	 */
	public final static Interval NO_INTERVAL = new Interval( Long.MIN_VALUE, Long.MIN_VALUE );

	private long _end;
	private long _start;

	public Interval( long start, long end )
	{
		set( start, end );
	}

	public void set( long start, long end )
	{
		_start = start;
		_end = end;
	}

	public boolean contains( long time )
	{
		// Both bounds count: for the range 100 to 200, the times 100 and 200 are both contained.
		return _start <= time && time <= _end;
	}

	public boolean contains( Interval interval )
	{
		return _start <= interval._start && interval._end <= _end;
	}

	/**
	 * True when the range starts strictly before the time, whatever its end.
	 */
	public boolean before( long time )
	{
		return _start < time;
	}

	public boolean after( long time )
	{
		// True when the range ends strictly after the time, whatever its start.
		return _end > time;
	}

	@Override
	public int compareTo( Interval another )
	{
		// Orders by end, with the later end first: if this range ends at 300 and the other at 500,
		// the result is 200, so this range sorts after the other.
		return (int) (another._end - _end);
	}

	public long getEnd()
	{
		return _end;
	}

	public long getStart()
	{
		return _start;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		if ( !(o instanceof Interval) )
		{
			return false;
		}

		Interval interval = (Interval) o;

		if ( _end != interval._end )
		{
			return false;
		}
		if ( _start != interval._start )
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds each long into an int by XOR-ing its high and low halves, then combines start and
		// end with the multiplier 31.
		int result = (int) (_start ^ (_start >>> 32));
		result = 31 * result + (int) (_end ^ (_end >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		// The appended Object.toString adds the class name and identity hash after the fields.
		return "Interval{" + "end=" + _end + ", start=" + _start + "} " + super.toString();
	}
}
