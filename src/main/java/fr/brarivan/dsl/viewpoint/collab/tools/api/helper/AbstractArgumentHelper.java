/*
 * Turns an application's command-line tokens into a MultiStatus of errors and leaves the actual
 * values to subclasses. parseContext takes the argument array from the Equinox application context
 * and passes it to parseArgs. parseArgs walks the tokens, running checkArgument and then the
 * subclass's parseArgumentAtIndex on each one, and records an error for an unknown or malformed
 * option instead of stopping. After the walk it calls the postParseArgs hook and appends the
 * subclass's validateArguments statuses, so subclasses fill fields during the walk and check them
 * only at the end.
 */
package fr.brarivan.dsl.viewpoint.collab.tools.api.helper;

import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.equinox.app.IApplicationContext;

public abstract class AbstractArgumentHelper {

    protected static final String ARGUMENTS_PARSING_STATUS = "Argument parsing status";

    protected static final String PARAMETER_ERROR = "Parameter error: ";

    protected static final String HELP = "-help";

    /**
     * Set by subclasses when they meet the help option and read through isNeedHelp; the parser
     * itself never sets it.
     */
    protected boolean needHelp;

    /**
     * Options in this set skip checkArgument's demand for a following value. The lookup is an
     * exact, case-sensitive match.
     */
    protected Collection<String> argumentsWithoutValue = new HashSet<String>(Collections.singleton(HELP));

    protected abstract void buildHelpMessage(StringBuilder strBuilder);

    /**
     * Contract: return how many tokens after currentArg were consumed as its value, or empty when
     * the option is unknown. currentArgValue is the next token, or an empty string when currentArg
     * is last.
     */
    protected abstract Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg);

    protected abstract MultiStatus validateArguments();

    /**
     * The subclass text comes first and the help option's own line is appended last; the result is
     * logged at info level, not printed to a stream.
     */
    public void printHelp() {
        final StringBuilder strBuilder = new StringBuilder();
        buildHelpMessage(strBuilder);
        strBuilder.append(HELP + ": prints help message\n");
        CollabToolsActivator.logInfo(strBuilder.toString());
    }

    public MultiStatus parseContext(IApplicationContext context) {
        @SuppressWarnings("unchecked")
        final Map<Object, Object> arguments = context.getArguments();
        final String[] args = (String[]) arguments.get(IApplicationContext.APPLICATION_ARGS);

        try {
            return parseArgs(args);
        } catch (IllegalArgumentException illegalArgumentException) {
            final MultiStatus statuses = new MultiStatus(CollabToolsActivator.PLUGIN_ID, 0, ARGUMENTS_PARSING_STATUS, null);
            String message = illegalArgumentException.getLocalizedMessage();
            if (!message.startsWith(PARAMETER_ERROR)) {
                message = PARAMETER_ERROR + message;
            }
            statuses.add(CollabToolsActivator.createErrorStatus(message));
            return statuses;
        }
    }

    public MultiStatus parseArgs(String[] args) {
        final MultiStatus statuses = new MultiStatus(CollabToolsActivator.PLUGIN_ID, 0, ARGUMENTS_PARSING_STATUS, null);
        int i = 0;
        while (i < args.length) {
            String currentArg = args[i];
            try {
                Optional<Integer> parsedArgument = parseArgs(i, args);
                // Steps past the option itself, then past the number of value tokens it reported.
                // For example, with "-port 8080 -help", -port returns 1 so i goes from 0 to 2, and
                // -help returns 0 so i goes to 3.
                i++;
                if (parsedArgument.isPresent()) {
                    i += parsedArgument.get();
                } else {
                    statuses.add(CollabToolsActivator
                            .createErrorStatus(PARAMETER_ERROR + "The parameter \"" + currentArg + "\" is unknown."));
                }
            } catch (IllegalArgumentException iae) {
                String message = iae.getMessage();
                if (!message.startsWith(PARAMETER_ERROR)) {
                    message = PARAMETER_ERROR + message;
                }
                statuses.add(CollabToolsActivator.createErrorStatus(message));
                i++;
            }
        }
        // Runs after every token and before validation, so validateArguments sees any values the
        // hook changes.
        postParseArgs();
        statuses.addAll(validateArguments());
        return statuses;
    }

    public void postParseArgs() {
        // Do nothing by default
    }

    private Optional<Integer> parseArgs(int currentIndex, String[] args) throws IllegalArgumentException {
        String currentArg = args[currentIndex];
        checkArgument(currentIndex, args, currentArg);
        String currentArgValue = "";
        if (args.length > currentIndex + 1) {
            currentArgValue = args[currentIndex + 1];
        }
        return parseArgumentAtIndex(currentArgValue, currentArg);
    }

    /**
     * An option outside argumentsWithoutValue needs a next token, and that token may start with
     * "-" only if it parses as an integer. So "-port -5" passes, while "-login -pwd", or "-login"
     * as the last token, throws.
     */
    protected void checkArgument(int currentIndex, String[] args, String currentArg) throws IllegalArgumentException {
        if (!argumentsWithoutValue.contains(currentArg)) {
            try {
                if (args[currentIndex + 1].startsWith("-")) {
                    Integer.parseInt(args[currentIndex + 1]);
                }
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                throw new IllegalArgumentException(
                        "Could not parse " + currentArg + ". It is expected to be followed by an argument");
            }
        }
    }

    public boolean isNeedHelp() {
        return needHelp;
    }

}
