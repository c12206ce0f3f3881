/*
 * Holds a topic ARN and the name taken from it, which is everything after the last colon.
 */
package com.sollezo.push.amazon;

import org.jetbrains.annotations.NotNull;

public class SnsTopic {
    public final String arn;
    public final String name;

    public SnsTopic(final String topicArn) {
        this.arn = topicArn;
        // For "a:b:news" the name is "news". An ARN with no colon gives the whole string, and a
        // null ARN throws.
        this.name = topicArn.substring(topicArn.lastIndexOf(':')+1);
    }

    public String getName() {
        return name;
    }

    public String getArn() {
        return arn;
    }

    @Override
    @NotNull
    public String toString() {
        return this.name;
    }
}
