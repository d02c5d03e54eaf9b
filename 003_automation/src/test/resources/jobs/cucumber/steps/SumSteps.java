/*
 * Cucumber step definitions that keep the sum of a Given step's two numbers and fail a Then step
 * when it differs.
 */
package steps;

import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;

public class SumSteps {
    private int sum;

    @Given("^the numbers (\\d+) and (\\d+)$")
    public void numbers(int a, int b) {
        sum = a + b;
    }

    @Then("^the sum is (\\d+)$")
    public void sumIs(int expected) {
        if (sum != expected) {
            throw new AssertionError("sum is " + sum);
        }
    }
}
