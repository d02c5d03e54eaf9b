package com.evlerix.qtest.automation.util.command;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * <p>
 * This is a static utility class that contains some useful methods for dealing with command lines and their arguments.
 * </p>
 * 
 */
public final class CommandLines
{
    /** Private use Logger. */
    private static final Logger LOG = Logger.getLogger(CommandLines.class);


    /**
     * Private con-structor to avoid instantiation.
     */
    private CommandLines()
    {
        // Throwing rather than returning keeps the class uninstantiable even when the constructor
        // is reached through reflection.
        throw new AssertionError("Cannot initiate instance from the utilities class.");
    }


    /**
     * Adorn the <tt>argument</tt> with quotes so that it can safely be passed on a command-line. No quoting is necessary if there is no space and no quote.
     *
     * @param argument The argument to (potentially) quote.
     * @return The adorned argument.
     * @throws IllegalArgumentException If the argument contains both single and double quotes.
     */
    public static String quoteArgument( final String argument ) throws IllegalArgumentException
    {
        // A double quote forces single-quote wrapping, for example say "hi" becomes 'say "hi"'. If
        // a single quote is also present, neither wrapping works, so it throws.
        if ( argument.indexOf( "\"" ) > -1 )
        {
            if ( argument.indexOf( "'" ) > -1 )
                throw new IllegalArgumentException( // Can't handle single and double quotes in same argument.
                    "Can't handle single and double quotes in same argument: " + argument );
            else
                return '\'' + argument + '\'';
        }
        else if ( argument.indexOf( "'" ) > -1 || argument.indexOf( " " ) > -1 )
            return '"' + argument + '"';
        else
            return argument;
    }


    /**
     * Crack a command line.
     *
     * @param commandLine Command line to crack.
     * @return an array of the arguments.
     * @throws IllegalArgumentException If the command line contained unbalanced quotes.
     */
    public static String[] translateCommandLine( final String commandLine ) throws IllegalArgumentException
    {
        // Null or empty input gives an empty array, never null.
        if ( commandLine == null || commandLine.length() == 0 ) return new String[0];

        final int normal = 0;
        final int inQuote = 1;
        final int inDoubleQuote = 2;
        int state = normal;
        // The tokenizer returns the delimiters as tokens, so the state machine below sees every
        // quote and space.
        final StringTokenizer tok = new StringTokenizer( commandLine, "\"' ", true );
        final List<String> arguments = new LinkedList<String>();
        StringBuilder current = new StringBuilder();

        while ( tok.hasMoreTokens() )
        {
            final String nextTok = tok.nextToken();
            switch ( state )
            {
                case inQuote:
                    if ( "'".equals( nextTok ) )
                    {
                        state = normal;
                    }
                    else
                    {
                        // Inside single quotes, spaces and double quotes are kept as literal text.
                        current.append( nextTok );
                    }
                    break;
                case inDoubleQuote:
                    if ( "\"".equals( nextTok ) )
                    {
                        state = normal;
                    }
                    else
                    {
                        current.append( nextTok );
                    }
                    break;
                default:
                    if ( "'".equals( nextTok ) )
                    {
                        state = inQuote;
                    }
                    else if ( "\"".equals( nextTok ) )
                    {
                        state = inDoubleQuote;
                    }
                    else if ( " ".equals( nextTok ) )
                    {
                        // A run of spaces gives no empty arguments. For the same reason a bare ''
                        // or "" adds no argument.
                        if ( current.length() != 0 )
                        {
                            arguments.add( current.toString() );
                            current.setLength( 0 );
                        }
                    }
                    else
                    {
                        // Quoted and unquoted text with no space between them join into one
                        // argument, for example ab'c d' gives abc d.
                        current.append( nextTok );
                    }
                    break;
            }
        }

        if ( current.length() != 0 )
        {
            arguments.add( current.toString() );
        }

        // A quote still open at the end fails the whole line. No partial result is returned.
        if ( state == inQuote || state == inDoubleQuote )
        {
            throw new IllegalArgumentException( "unbalanced quotes in: " + commandLine );
        }

        return arguments.toArray( new String[arguments.size()] );
    }


    /**
     * Convert an array of arguments (with them optionally <i> quoted </i>) to a space separated string.
     *
     * @param args the arguments to convert.
     * @param quote Do we quote the returned string arguments for command line execution.
     * @return The generated command line argument string.
     */
    public static String toString( final String[] args, final boolean quote )
    {
        // A single space is used as the separator.
        return toString( args, quote, " " );
    }


    /**
     * Convert an array of arguments (with them optionally <i> quoted </i>) to a string separated with some specified <tt>separator</tt>.
     * 
     * @param args the arguments to convert.
     * @param quote Do we quote the returned string arguments for command line execution.
     * @param separator how each command line part should be separated from another.
     * @return the generated command line argument string.
     */
    public static String toString( final String[] args, final boolean quote, final String separator )
    {
        // Null or empty input gives an empty string.
        if ( args == null || args.length == 0 ) return "";
        final StringBuilder line = new StringBuilder();

        for ( int i = 0; i < args.length; i++ )
        {
            // The separator goes only between arguments, never before the first one or after the
            // last.
            if ( i > 0 )
                line.append( separator );

            if ( quote )
            {
                try
                {
                    // An argument holding both quote kinds cannot be quoted: the error is logged and
                    // reaches the caller, as a line without that argument would run another command.
                    line.append( quoteArgument( args[ i ] ) );
                }
                catch ( final IllegalArgumentException e )
                {
                    LOG.error( "Error quoting argument." , e );
                    throw e;
                }
            }
            else
            {
                line.append( args[ i ] );
            }
        }
        return line.toString();
    }
}
