#!/bin/sh
echo installing order tracking into "$1"
