Feature: Sum

  Scenario: two numbers
    Given the numbers 2 and 3
    Then the sum is 5

  Scenario Outline: sum of <a> and <b>
    Given the numbers <a> and <b>
    Then the sum is <sum>

    Examples:
      | a | b | sum |
      | 1 | 1 | 2   |
      | 4 | 5 | 9   |
      | 2 | 2 | 4   |
