package zenbetor.android2;

// Nothing in this code calls into it.
public class messaggi {
}
