package com.valsaro.beifanli.home.model;

// Synthetic class

public class HomeDataokeProductBean_$$ExternalSynthetic0 {

}
